/*
 * DSComm.c -- USB 打印机通讯 JNI 库
 *
 *   com.fendario.print.DasPrint           : USB 扫描 / 打开 / 打印 / 控制请求
 *   com.fendario.print.DeviceListActivity : 蓝牙设备列表条目
 *
 * 所有 USB 操作都通过 Java 辅助类 com.fendario.print.Daslib 完成，
 * 本库只保存全局引用 (Daslib, UsbDevice, 连接, 接口, 端点) 并负责调度。
 *
 * 约定: 每次调用 Java 之后都清除异常，异常按失败处理
 *       (返回 false / 空数组)，绝不把异常抛回 Java。
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define USB_CLASS_PRINTER       7
#define USB_ENDPOINT_XFER_BULK  2
#define USB_DIR_OUT             0x00
#define USB_DIR_IN              0x80

#define REQTYPE_CLASS_IN        0xA1    /* 设备->主机 | 类 | 接口 */
#define REQTYPE_VENDOR_IN       0xC0    /* 设备->主机 | 厂商 | 设备 */
#define REQTYPE_VENDOR_OUT      0x40    /* 主机->设备 | 厂商 | 设备 */
#define PRINTER_GET_DEVICE_ID   0

#define ACCEPT_LEN              128     /* 应答缓冲区长度 */
#define BULK_CHUNK              16384   /* 单次 bulk 传输上限 */
#define USB_TIMEOUT             3000    /* ms */
#define BT_BOND_BONDED          12

#define DASLIB_CLASS  "com/fendario/print/Daslib"
#define SIG_DEV       "Landroid/hardware/usb/UsbDevice;"
#define SIG_CONN      "Landroid/hardware/usb/UsbDeviceConnection;"
#define SIG_INTF      "Landroid/hardware/usb/UsbInterface;"
#define SIG_EP        "Landroid/hardware/usb/UsbEndpoint;"
#define SIG_CAT       "(Ljava/lang/String;)Ljava/lang/String;"

/* ---- 全局状态 (一台打印机) ---- */
static jobject g_lib   = NULL;  /* Daslib */
static jobject g_dev   = NULL;  /* UsbDevice */
static jint    g_ifidx = 0;     /* 打印机接口在设备中的序号 */
static jint    g_ifid  = 0;     /* 接口号 (控制请求 wIndex 用) */
static jobject g_conn  = NULL;  /* UsbDeviceConnection, 打开后才有 */
static jobject g_intf  = NULL;  /* UsbInterface */
static jobject g_epout = NULL;  /* bulk OUT */
static jobject g_epin  = NULL;  /* bulk IN (可能没有) */

/* ================= 通用工具 ================= */

/*
 * 调用 obj 的 Java 方法, 返回类型取自 sig 中 ')' 后的字符。
 * obj 为 NULL、找不到方法或有异常(已清除)时按失败返回:
 * int 为 -1, boolean 为 false, 对象为 NULL。
 */
static jvalue call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
	va_list ap;
	jvalue r;
	jclass cls;
	jmethodID mid = NULL;
	char type = strchr(sig, ')')[1];

	r.j = 0;
	if (obj != NULL) {
		cls = (*env)->GetObjectClass(env, obj);
		mid = (*env)->GetMethodID(env, cls, name, sig);
		(*env)->DeleteLocalRef(env, cls);
	}
	if (mid != NULL) {
		va_start(ap, sig);
		if (type == 'Z')
			r.z = (*env)->CallBooleanMethodV(env, obj, mid, ap);
		else if (type == 'I')
			r.i = (*env)->CallIntMethodV(env, obj, mid, ap);
		else if (type == 'V')
			(*env)->CallVoidMethodV(env, obj, mid, ap);
		else
			r.l = (*env)->CallObjectMethodV(env, obj, mid, ap);
		va_end(ap);
	}
	if (mid == NULL || (*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		r.j = 0;
		if (type == 'I')
			r.i = -1;
	}
	return r;
}

static void del_global(JNIEnv *env, jobject *ref)
{
	if (*ref != NULL) {
		(*env)->DeleteGlobalRef(env, *ref);
		*ref = NULL;
	}
}

/* 释放接口并关闭连接 (保留设备, 可再次 DSOpenUsb) */
static void usb_close(JNIEnv *env)
{
	if (g_conn != NULL) {
		call(env, g_lib, "releaseMyInterface", "(" SIG_CONN SIG_INTF ")Z", g_conn, g_intf);
		call(env, g_conn, "close", "()V");
	}
	del_global(env, &g_epin);
	del_global(env, &g_epout);
	del_global(env, &g_intf);
	del_global(env, &g_conn);
}

/* 返回设备中第一个打印机类接口的序号, 没有则 -1 */
static jint find_printer_if(JNIEnv *env, jobject lib, jobject dev)
{
	jint i, n, cls;
	jobject intf;

	n = call(env, dev, "getInterfaceCount", "()I").i;
	for (i = 0; i < n; i++) {
		intf = call(env, lib, "getmyInterface", "(" SIG_DEV "I)" SIG_INTF, dev, i).l;
		cls = call(env, intf, "getInterfaceClass", "()I").i;
		(*env)->DeleteLocalRef(env, intf);
		if (cls == USB_CLASS_PRINTER)
			return i;
	}
	return -1;
}

/* bulk OUT 发送 data[0..count), 按 BULK_CHUNK 分块; 全部发出返回 1 */
static int bulk_send(JNIEnv *env, jbyteArray data, jint count)
{
	jbyteArray chunk;
	jbyte *p;
	jint off = 0, n, r;

	if (count < 0 || count > (*env)->GetArrayLength(env, data))
		return 0;
	chunk = (*env)->NewByteArray(env, count < BULK_CHUNK ? count : BULK_CHUNK);
	p = (*env)->GetByteArrayElements(env, data, NULL);
	while (off < count) {
		n = count - off < BULK_CHUNK ? count - off : BULK_CHUNK;
		(*env)->SetByteArrayRegion(env, chunk, 0, n, p + off);
		r = call(env, g_lib, "mybulkTransfer", "(" SIG_CONN SIG_EP "[BII)I",
			g_conn, g_epout, chunk, n, (jint)USB_TIMEOUT).i;
		if (r <= 0)
			break;              /* 出错或超时 */
		off += (r < n) ? r : n; /* 只发出一部分则从断点继续 */
	}
	(*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
	(*env)->DeleteLocalRef(env, chunk);
	return off >= count;
}

/* 控制传输, 返回 controlTransfer 结果 (<0 失败, 未打开也算失败) */
static jint control(JNIEnv *env, jint reqtype, jint request, jint index, jbyteArray buf, jint length)
{
	if (g_conn == NULL)
		return -1;
	return call(env, g_lib, "mycontrolTransfer", "(" SIG_CONN "IIII[BII)I", g_conn,
		reqtype, request, 0, index, buf, length, (jint)USB_TIMEOUT).i;
}

/* 成功返回 buf, 失败返回空数组 */
static jbyteArray reply(JNIEnv *env, int ok, jbyteArray buf)
{
	return ok ? buf : (*env)->NewByteArray(env, 0);
}

/* ================= DasPrint ================= */

/* 扫描 USB 打印机, 找到返回 0 */
JNIEXPORT jint JNICALL
Java_com_fendario_print_DasPrint_dsscan(JNIEnv *env, jobject thiz, jobject active)
{
	jclass cls;
	jobject lib, it, dev;
	jint idx;

	/* 重新扫描: 丢弃旧设备 */
	usb_close(env);
	del_global(env, &g_dev);
	del_global(env, &g_lib);

	cls = (*env)->FindClass(env, DASLIB_CLASS);
	lib = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Landroid/app/Activity;)V"),
		active);
	if (lib == NULL) {      /* 构造失败 (如 activity 为 null) */
		(*env)->ExceptionClear(env);
		return -1;
	}

	/* getMap().values().iterator() */
	it = call(env, lib, "getMap", "()Ljava/util/HashMap;").l;
	it = call(env, it, "values", "()Ljava/util/Collection;").l;
	it = call(env, it, "iterator", "()Ljava/util/Iterator;").l;
	while (call(env, it, "hasNext", "()Z").z) {
		dev = call(env, it, "next", "()Ljava/lang/Object;").l;
		idx = find_printer_if(env, lib, dev);
		if (idx >= 0) {
			g_lib = (*env)->NewGlobalRef(env, lib);
			g_dev = (*env)->NewGlobalRef(env, dev);
			g_ifidx = idx;
			return 0;
		}
		(*env)->DeleteLocalRef(env, dev);
	}
	return -1;
}

JNIEXPORT jboolean JNICALL
Java_com_fendario_print_DasPrint_DSHasPermission(JNIEnv *env, jobject thiz)
{
	return call(env, g_lib, "haspermission", "(" SIG_DEV ")Z", g_dev).z;
}

/* 打开打印机: 申请权限, 打开, 声明接口, 找 bulk 端点 */
JNIEXPORT jboolean JNICALL
Java_com_fendario_print_DasPrint_DSOpenUsb(JNIEnv *env, jobject thiz)
{
	jobject conn, intf, ep;
	jint i, n, type, dir;

	if (g_conn != NULL)
		return JNI_TRUE;        /* 已经打开 */
	if (!call(env, g_lib, "haspermission", "(" SIG_DEV ")Z", g_dev).z)
		call(env, g_lib, "getPermission", "(" SIG_DEV ")Z", g_dev);

	conn = call(env, g_lib, "openusbDevice", "(" SIG_DEV ")" SIG_CONN, g_dev).l;
	if (conn == NULL)
		return JNI_FALSE;
	intf = call(env, g_lib, "getmyInterface", "(" SIG_DEV "I)" SIG_INTF, g_dev, g_ifidx).l;
	g_conn = (*env)->NewGlobalRef(env, conn);
	g_intf = (*env)->NewGlobalRef(env, intf);
	if (!call(env, g_lib, "claimMyInterface", "(" SIG_CONN SIG_INTF ")Z", conn, intf).z) {
		usb_close(env);
		return JNI_FALSE;
	}
	g_ifid = call(env, intf, "getId", "()I").i;

	/* 找第一个 bulk OUT / bulk IN 端点 */
	n = call(env, g_lib, "getmyEndpointNum", "(" SIG_INTF ")I", intf).i;
	for (i = 0; i < n; i++) {
		ep = call(env, g_lib, "getmyEndpoint", "(" SIG_INTF "I)" SIG_EP, intf, i).l;
		type = call(env, ep, "getType", "()I").i;
		dir = call(env, ep, "getDirection", "()I").i;
		if (type == USB_ENDPOINT_XFER_BULK && dir == USB_DIR_OUT && g_epout == NULL)
			g_epout = (*env)->NewGlobalRef(env, ep);
		else if (type == USB_ENDPOINT_XFER_BULK && dir == USB_DIR_IN && g_epin == NULL)
			g_epin = (*env)->NewGlobalRef(env, ep);
		(*env)->DeleteLocalRef(env, ep);
	}
	if (g_epout == NULL) {
		usb_close(env);
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_fendario_print_DasPrint_DSCloseUsb(JNIEnv *env, jobject thiz)
{
	usb_close(env);
}

/* bulk OUT 打印数据 */
JNIEXPORT jboolean JNICALL
Java_com_fendario_print_DasPrint_DSPrint(JNIEnv *env, jobject thiz, jbyteArray datasend, jint datacount)
{
	return g_conn != NULL && bulk_send(env, datasend, datacount);
}

/* 打印机类请求: 0 GET_DEVICE_ID, 1 GET_PORT_STATUS */
JNIEXPORT jbyteArray JNICALL
Java_com_fendario_print_DasPrint_standRequest(JNIEnv *env, jobject thiz, jbyte request,
		jbyteArray bufaccept, jint length)
{
	jint req = request & 0xff;
	/* GET_DEVICE_ID: wIndex = 接口号<<8 | 备用设置(0) */
	jint index = (req == PRINTER_GET_DEVICE_ID) ? (g_ifid << 8) : g_ifid;

	return reply(env, control(env, REQTYPE_CLASS_IN, req, index, bufaccept, length) >= 0, bufaccept);
}

/* 厂商 IN 请求, 读 128 字节 */
JNIEXPORT jbyteArray JNICALL
Java_com_fendario_print_DasPrint_venderRequest(JNIEnv *env, jobject thiz, jbyte request,
		jbyteArray bufaccept)
{
	return reply(env, control(env, REQTYPE_VENDOR_IN, request & 0xff, 0, bufaccept, ACCEPT_LEN) >= 0,
		bufaccept);
}

/* 厂商 OUT 请求 */
JNIEXPORT jboolean JNICALL
Java_com_fendario_print_DasPrint_setVenderRequest(JNIEnv *env, jobject thiz, jbyte request,
		jbyteArray send, jint length)
{
	return control(env, REQTYPE_VENDOR_OUT, request & 0xff, 0, send, length) >= 0;
}

/* 先 bulk OUT 发查询命令 (可为空), 再 bulk IN 读应答 */
JNIEXPORT jbyteArray JNICALL
Java_com_fendario_print_DasPrint_getFromPrint(JNIEnv *env, jobject thiz, jbyteArray datasend,
		jint datacount, jbyteArray bufaccept)
{
	jint n = (*env)->GetArrayLength(env, datasend);
	int ok = 0;

	if (datacount < n)
		n = datacount;
	if (g_conn != NULL && g_epin != NULL && bulk_send(env, datasend, n))
		ok = call(env, g_lib, "mybulkTransfer", "(" SIG_CONN SIG_EP "[BII)I",
			g_conn, g_epin, bufaccept, ACCEPT_LEN, (jint)USB_TIMEOUT).i >= 0;
	return reply(env, ok, bufaccept);
}

/* ================= DeviceListActivity ================= */

/* 加入 name + "\n" + address; name 为 null 时同 Java 拼接写成 "null" */
static void add_item(JNIEnv *env, jobject array, jobject device)
{
	jobject name, addr, label;

	name = call(env, device, "getName", "()Ljava/lang/String;").l;
	addr = call(env, device, "getAddress", "()Ljava/lang/String;").l;
	if (name == NULL)
		name = (*env)->NewStringUTF(env, "null");
	label = call(env, name, "concat", SIG_CAT, (*env)->NewStringUTF(env, "\n")).l;
	label = call(env, label, "concat", SIG_CAT, addr).l;
	if (label != NULL)
		call(env, array, "add", "(Ljava/lang/Object;)V", label);
}

JNIEXPORT void JNICALL
Java_com_fendario_print_DeviceListActivity_addpairedItem(JNIEnv *env, jobject thiz,
		jobject array, jobject device)
{
	add_item(env, array, device);
}

/* ACTION_FOUND: 只加入未配对的设备 */
JNIEXPORT void JNICALL
Java_com_fendario_print_DeviceListActivity_addnewItem(JNIEnv *env, jobject thiz,
		jobject array, jobject intent)
{
	jobject device;
	jint state;

	device = call(env, intent, "getParcelableExtra", "(Ljava/lang/String;)Landroid/os/Parcelable;",
		(*env)->NewStringUTF(env, "android.bluetooth.device.extra.DEVICE")).l;
	state = call(env, device, "getBondState", "()I").i;
	if (state >= 0 && state != BT_BOND_BONDED)
		add_item(env, array, device);
}
