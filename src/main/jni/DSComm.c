/*
 * DSComm.c -- USB 打印机通讯 JNI 库
 *
 *   com.fendario.print.DasPrint           : USB 扫描 / 打开 / 打印 / 控制请求
 *   com.fendario.print.DeviceListActivity : 蓝牙设备列表条目
 *
 * 所有 USB 操作都通过 Java 辅助类 com.fendario.print.Daslib 完成，
 * 本库只保存全局引用 (Daslib, UsbDevice, 连接, 接口, 端点) 并负责调度。
 *
 * 约定: 每次调用 Java 之后都检查并清除异常，异常按失败处理
 *       (返回 false / 空数组)，绝不把异常抛回 Java。
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <pthread.h>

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

/* ---- 全局状态 (一台打印机) ---- */
static pthread_mutex_t g_lock;
static pthread_once_t  g_lock_once = PTHREAD_ONCE_INIT;
static jweak   g_owner = NULL;  /* 做扫描的 DasPrint 对象 (弱引用) */
static jobject g_lib   = NULL;  /* Daslib */
static jobject g_dev   = NULL;  /* UsbDevice */
static jint    g_ifidx = 0;     /* 打印机接口在设备中的序号 */
static jint    g_ifid  = 0;     /* 接口号 (控制请求 wIndex 用) */
static jobject g_conn  = NULL;  /* UsbDeviceConnection */
static jobject g_intf  = NULL;  /* UsbInterface */
static jobject g_epout = NULL;  /* bulk OUT */
static jobject g_epin  = NULL;  /* bulk IN (可能没有) */

/* ================= 通用工具 ================= */

/* 递归锁: 同一线程经 Java 回调重入时不会死锁 */
static void lock_init(void)
{
	pthread_mutexattr_t attr;

	pthread_mutexattr_init(&attr);
	pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&g_lock, &attr);
	pthread_mutexattr_destroy(&attr);
}

static void ds_lock(void)
{
	pthread_once(&g_lock_once, lock_init);
	pthread_mutex_lock(&g_lock);
}

static void ds_unlock(void)
{
	pthread_mutex_unlock(&g_lock);
}

/* 有未决异常则清除，返回 1 */
static int exc_clear(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

static void del_local(JNIEnv *env, jobject obj)
{
	if (obj != NULL)
		(*env)->DeleteLocalRef(env, obj);
}

static void del_global(JNIEnv *env, jobject *ref)
{
	if (*ref != NULL) {
		(*env)->DeleteGlobalRef(env, *ref);
		*ref = NULL;
	}
}

/* 按对象实际类查方法 (不缓存: 宿主可能换 ClassLoader) */
static jmethodID get_mid(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jclass cls;
	jmethodID mid;

	if (obj == NULL)
		return NULL;
	cls = (*env)->GetObjectClass(env, obj);
	if (cls == NULL) {
		exc_clear(env);
		return NULL;
	}
	mid = (*env)->GetMethodID(env, cls, name, sig);
	(*env)->DeleteLocalRef(env, cls);
	if (exc_clear(env))
		return NULL;
	return mid;
}

/* 以下 call_xxx: ok 可为 NULL; 失败(找不到方法/异常)时 *ok = 0 */
static jint call_int(JNIEnv *env, int *ok, jobject obj, const char *name, const char *sig, ...)
{
	va_list ap;
	jint r;
	jmethodID mid = get_mid(env, obj, name, sig);

	if (ok) *ok = 0;
	if (mid == NULL)
		return -1;
	va_start(ap, sig);
	r = (*env)->CallIntMethodV(env, obj, mid, ap);
	va_end(ap);
	if (exc_clear(env))
		return -1;
	if (ok) *ok = 1;
	return r;
}

static jboolean call_bool(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
	va_list ap;
	jboolean r;
	jmethodID mid = get_mid(env, obj, name, sig);

	if (mid == NULL)
		return JNI_FALSE;
	va_start(ap, sig);
	r = (*env)->CallBooleanMethodV(env, obj, mid, ap);
	va_end(ap);
	if (exc_clear(env))
		return JNI_FALSE;
	return r ? JNI_TRUE : JNI_FALSE;
}

static jobject call_obj(JNIEnv *env, int *ok, jobject obj, const char *name, const char *sig, ...)
{
	va_list ap;
	jobject r;
	jmethodID mid = get_mid(env, obj, name, sig);

	if (ok) *ok = 0;
	if (mid == NULL)
		return NULL;
	va_start(ap, sig);
	r = (*env)->CallObjectMethodV(env, obj, mid, ap);
	va_end(ap);
	if (exc_clear(env)) {
		del_local(env, r);
		return NULL;
	}
	if (ok) *ok = 1;
	return r;
}

static int call_void(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
	va_list ap;
	jmethodID mid = get_mid(env, obj, name, sig);

	if (mid == NULL)
		return 0;
	va_start(ap, sig);
	(*env)->CallVoidMethodV(env, obj, mid, ap);
	va_end(ap);
	return exc_clear(env) ? 0 : 1;
}

/* 失败时返回的空数组 */
static jbyteArray empty_array(JNIEnv *env)
{
	jbyteArray a = (*env)->NewByteArray(env, 0);
	exc_clear(env);
	return a;
}

/* 调用方没给缓冲区时自己分配 128 字节 */
static jbyteArray accept_buf(JNIEnv *env, jbyteArray buf)
{
	if (buf != NULL)
		return buf;
	buf = (*env)->NewByteArray(env, ACCEPT_LEN);
	if (exc_clear(env))
		return NULL;
	return buf;
}

/* ================= USB 状态管理 ================= */

/* 释放接口并关闭连接 (保留设备, 可再次 DSOpenUsb) */
static void usb_close(JNIEnv *env)
{
	if (g_conn != NULL) {
		if (g_lib != NULL && g_intf != NULL)
			call_bool(env, g_lib, "releaseMyInterface",
				"(" SIG_CONN SIG_INTF ")Z", g_conn, g_intf);
		call_void(env, g_conn, "close", "()V");
	}
	del_global(env, &g_epin);
	del_global(env, &g_epout);
	del_global(env, &g_intf);
	del_global(env, &g_conn);
}

/* 丢弃全部状态 */
static void usb_forget(JNIEnv *env)
{
	usb_close(env);
	del_global(env, &g_dev);
	del_global(env, &g_lib);
	if (g_owner != NULL) {
		(*env)->DeleteWeakGlobalRef(env, g_owner);
		g_owner = NULL;
	}
	g_ifidx = 0;
	g_ifid = 0;
}

/* 只有做过扫描的那个 DasPrint 才能使用保存的设备 */
static int has_device(JNIEnv *env, jobject thiz)
{
	return g_owner != NULL && g_lib != NULL && g_dev != NULL
		&& (*env)->IsSameObject(env, g_owner, thiz);
}

static int is_open(JNIEnv *env, jobject thiz)
{
	return has_device(env, thiz) && g_conn != NULL && g_epout != NULL;
}

/* 返回设备中第一个打印机类接口的序号, 没有则 -1 */
static jint find_printer_if(JNIEnv *env, jobject lib, jobject dev)
{
	jint i, n, cls;
	jobject intf;

	n = call_int(env, NULL, dev, "getInterfaceCount", "()I");
	for (i = 0; i < n; i++) {
		intf = call_obj(env, NULL, lib, "getmyInterface",
			"(" SIG_DEV "I)" SIG_INTF, dev, i);
		if (intf == NULL)
			continue;
		cls = call_int(env, NULL, intf, "getInterfaceClass", "()I");
		del_local(env, intf);
		if (cls == USB_CLASS_PRINTER)
			return i;
	}
	return -1;
}

/* bulk OUT 发送 data[0..count), 按 BULK_CHUNK 分块; 全部发出返回 1 */
static int bulk_send(JNIEnv *env, jbyteArray data, jint count)
{
	jbyteArray chunk;
	jbyte *cbuf;
	jint off = 0, n, r, size;
	int ok;

	if (count < 0 || data == NULL)
		return 0;
	if (count > (*env)->GetArrayLength(env, data))
		return 0;
	if (count == 0)
		return 1;

	size = count < BULK_CHUNK ? count : BULK_CHUNK;
	cbuf = (jbyte *)malloc((size_t)size);
	if (cbuf == NULL)
		return 0;
	chunk = (*env)->NewByteArray(env, size);
	if (chunk == NULL || exc_clear(env)) {
		free(cbuf);
		return 0;
	}

	while (off < count) {
		n = count - off;
		if (n > size)
			n = size;
		(*env)->GetByteArrayRegion(env, data, off, n, cbuf);
		if (exc_clear(env))
			break;
		(*env)->SetByteArrayRegion(env, chunk, 0, n, cbuf);
		if (exc_clear(env))
			break;
		r = call_int(env, &ok, g_lib, "mybulkTransfer",
			"(" SIG_CONN SIG_EP "[BII)I", g_conn, g_epout, chunk, n, (jint)USB_TIMEOUT);
		if (!ok || r <= 0)
			break;              /* 出错或超时 */
		off += (r < n) ? r : n; /* 只发出一部分则从断点继续 */
	}

	del_local(env, chunk);
	free(cbuf);
	return off >= count;
}

/* 控制传输, 返回 controlTransfer 结果 (<0 失败) */
static jint control(JNIEnv *env, jint reqtype, jint request, jint value, jint index,
		jbyteArray buf, jint length)
{
	int ok;
	jint r = call_int(env, &ok, g_lib, "mycontrolTransfer",
		"(" SIG_CONN "IIII[BII)I", g_conn, reqtype, request, value, index,
		buf, length, (jint)USB_TIMEOUT);
	return ok ? r : -1;
}

/* ================= DasPrint ================= */

/* 扫描 USB 打印机, 找到返回 0 */
static jint do_scan(JNIEnv *env, jobject thiz, jobject active)
{
	jclass cls;
	jmethodID ctor;
	jobject lib, map = NULL, vals = NULL, it = NULL, dev;
	jint idx, ret = -1;
	int ok;

	usb_forget(env);        /* 重新扫描: 丢弃旧设备 */
	if (active == NULL)
		return -1;

	cls = (*env)->FindClass(env, DASLIB_CLASS);
	if (cls == NULL || exc_clear(env)) {
		exc_clear(env);
		return -1;
	}
	ctor = (*env)->GetMethodID(env, cls, "<init>", "(Landroid/app/Activity;)V");
	if (ctor == NULL || exc_clear(env)) {
		exc_clear(env);
		del_local(env, cls);
		return -1;
	}
	lib = (*env)->NewObject(env, cls, ctor, active);
	del_local(env, cls);
	if (exc_clear(env) || lib == NULL) {
		del_local(env, lib);
		return -1;
	}

	/* getMap().values().iterator() */
	map = call_obj(env, NULL, lib, "getMap", "()Ljava/util/HashMap;");
	if (map != NULL)
		vals = call_obj(env, NULL, map, "values", "()Ljava/util/Collection;");
	if (vals != NULL)
		it = call_obj(env, NULL, vals, "iterator", "()Ljava/util/Iterator;");

	while (it != NULL && call_bool(env, it, "hasNext", "()Z")) {
		dev = call_obj(env, &ok, it, "next", "()Ljava/lang/Object;");
		if (!ok)
			break;
		if (dev == NULL)
			continue;
		idx = find_printer_if(env, lib, dev);
		if (idx >= 0) {
			g_lib = (*env)->NewGlobalRef(env, lib);
			g_dev = (*env)->NewGlobalRef(env, dev);
			g_owner = (*env)->NewWeakGlobalRef(env, thiz);
			g_ifidx = idx;
			del_local(env, dev);
			if (exc_clear(env) || g_lib == NULL || g_dev == NULL || g_owner == NULL)
				usb_forget(env);
			else
				ret = 0;
			break;
		}
		del_local(env, dev);
	}

	del_local(env, it);
	del_local(env, vals);
	del_local(env, map);
	del_local(env, lib);
	return ret;
}

/* 打开打印机: 申请权限, 打开, 声明接口, 找 bulk 端点 */
static jboolean do_open(JNIEnv *env, jobject thiz)
{
	jobject conn, intf, ep, out = NULL, in = NULL;
	jint i, n, type, dir, id;
	int ok;

	if (!has_device(env, thiz))
		return JNI_FALSE;
	if (g_conn != NULL)
		return g_epout != NULL ? JNI_TRUE : JNI_FALSE;  /* 已经打开 */

	if (!call_bool(env, g_lib, "haspermission", "(" SIG_DEV ")Z", g_dev))
		call_bool(env, g_lib, "getPermission", "(" SIG_DEV ")Z", g_dev);

	conn = call_obj(env, NULL, g_lib, "openusbDevice", "(" SIG_DEV ")" SIG_CONN, g_dev);
	if (conn == NULL)
		return JNI_FALSE;

	intf = call_obj(env, NULL, g_lib, "getmyInterface", "(" SIG_DEV "I)" SIG_INTF, g_dev, g_ifidx);
	if (intf == NULL)
		goto fail_close;
	if (!call_bool(env, g_lib, "claimMyInterface", "(" SIG_CONN SIG_INTF ")Z", conn, intf))
		goto fail_intf;

	/* 找第一个 bulk OUT / bulk IN 端点 */
	n = call_int(env, NULL, g_lib, "getmyEndpointNum", "(" SIG_INTF ")I", intf);
	for (i = 0; i < n; i++) {
		ep = call_obj(env, NULL, g_lib, "getmyEndpoint", "(" SIG_INTF "I)" SIG_EP, intf, i);
		if (ep == NULL)
			continue;
		type = call_int(env, NULL, ep, "getType", "()I");
		dir = call_int(env, NULL, ep, "getDirection", "()I");
		if (type == USB_ENDPOINT_XFER_BULK && dir == USB_DIR_OUT && out == NULL)
			out = ep;
		else if (type == USB_ENDPOINT_XFER_BULK && dir == USB_DIR_IN && in == NULL)
			in = ep;
		else
			del_local(env, ep);
	}
	if (out == NULL)
		goto fail_release;

	id = call_int(env, &ok, intf, "getId", "()I");
	g_ifid = (ok && id >= 0) ? id : g_ifidx;

	g_conn = (*env)->NewGlobalRef(env, conn);
	g_intf = (*env)->NewGlobalRef(env, intf);
	g_epout = (*env)->NewGlobalRef(env, out);
	if (in != NULL)
		g_epin = (*env)->NewGlobalRef(env, in);
	del_local(env, in);
	del_local(env, out);
	del_local(env, intf);
	del_local(env, conn);
	if (exc_clear(env) || g_conn == NULL || g_intf == NULL || g_epout == NULL) {
		usb_close(env);
		return JNI_FALSE;
	}
	return JNI_TRUE;

fail_release:
	del_local(env, in);
	call_bool(env, g_lib, "releaseMyInterface", "(" SIG_CONN SIG_INTF ")Z", conn, intf);
fail_intf:
	del_local(env, intf);
fail_close:
	call_void(env, conn, "close", "()V");
	del_local(env, conn);
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_fendario_print_DasPrint_dsscan(JNIEnv *env, jobject thiz, jobject active)
{
	jint r;

	ds_lock();
	r = do_scan(env, thiz, active);
	ds_unlock();
	return r;
}

JNIEXPORT jboolean JNICALL
Java_com_fendario_print_DasPrint_DSHasPermission(JNIEnv *env, jobject thiz)
{
	jboolean r = JNI_FALSE;

	ds_lock();
	if (has_device(env, thiz))
		r = call_bool(env, g_lib, "haspermission", "(" SIG_DEV ")Z", g_dev);
	ds_unlock();
	return r;
}

JNIEXPORT jboolean JNICALL
Java_com_fendario_print_DasPrint_DSOpenUsb(JNIEnv *env, jobject thiz)
{
	jboolean r;

	ds_lock();
	r = do_open(env, thiz);
	ds_unlock();
	return r;
}

JNIEXPORT void JNICALL
Java_com_fendario_print_DasPrint_DSCloseUsb(JNIEnv *env, jobject thiz)
{
	ds_lock();
	if (has_device(env, thiz))
		usb_close(env);
	ds_unlock();
}

/* bulk OUT 打印数据 */
JNIEXPORT jboolean JNICALL
Java_com_fendario_print_DasPrint_DSPrint(JNIEnv *env, jobject thiz, jbyteArray datasend, jint datacount)
{
	jboolean r = JNI_FALSE;

	ds_lock();
	if (is_open(env, thiz) && datasend != NULL)
		r = bulk_send(env, datasend, datacount) ? JNI_TRUE : JNI_FALSE;
	ds_unlock();
	return r;
}

/* 打印机类请求: 0 GET_DEVICE_ID, 1 GET_PORT_STATUS */
JNIEXPORT jbyteArray JNICALL
Java_com_fendario_print_DasPrint_standRequest(JNIEnv *env, jobject thiz, jbyte request,
		jbyteArray bufaccept, jint length)
{
	jbyteArray buf, ret = NULL;
	jint req = request & 0xff, len, index;

	ds_lock();
	if (is_open(env, thiz) && length >= 0) {
		buf = accept_buf(env, bufaccept);
		if (buf != NULL) {
			len = (*env)->GetArrayLength(env, buf);
			if (length > len)
				length = len;
			/* GET_DEVICE_ID: wIndex = 接口号<<8 | 备用设置(0) */
			index = (req == PRINTER_GET_DEVICE_ID) ? (g_ifid << 8) : g_ifid;
			if (control(env, REQTYPE_CLASS_IN, req, 0, index, buf, length) >= 0)
				ret = buf;
		}
	}
	ds_unlock();
	return ret != NULL ? ret : empty_array(env);
}

/* 厂商 IN 请求, 读 128 字节 */
JNIEXPORT jbyteArray JNICALL
Java_com_fendario_print_DasPrint_venderRequest(JNIEnv *env, jobject thiz, jbyte request,
		jbyteArray bufaccept)
{
	jbyteArray buf, ret = NULL;
	jint len;

	ds_lock();
	if (is_open(env, thiz)) {
		buf = accept_buf(env, bufaccept);
		if (buf != NULL) {
			len = (*env)->GetArrayLength(env, buf);
			if (len > ACCEPT_LEN)
				len = ACCEPT_LEN;
			if (control(env, REQTYPE_VENDOR_IN, request & 0xff, 0, 0, buf, len) >= 0)
				ret = buf;
		}
	}
	ds_unlock();
	return ret != NULL ? ret : empty_array(env);
}

/* 厂商 OUT 请求 */
JNIEXPORT jboolean JNICALL
Java_com_fendario_print_DasPrint_setVenderRequest(JNIEnv *env, jobject thiz, jbyte request,
		jbyteArray send, jint length)
{
	jboolean r = JNI_FALSE;
	jint len = 0;

	ds_lock();
	if (send != NULL)
		len = (*env)->GetArrayLength(env, send);
	if (is_open(env, thiz) && length >= 0 && length <= len) {
		if (control(env, REQTYPE_VENDOR_OUT, request & 0xff, 0, 0,
				length > 0 ? send : NULL, length) >= 0)
			r = JNI_TRUE;
	}
	ds_unlock();
	return r;
}

/* 先 bulk OUT 发查询命令 (可为空), 再 bulk IN 读应答 */
JNIEXPORT jbyteArray JNICALL
Java_com_fendario_print_DasPrint_getFromPrint(JNIEnv *env, jobject thiz, jbyteArray datasend,
		jint datacount, jbyteArray bufaccept)
{
	jbyteArray buf, ret = NULL;
	jint n = 0, len, r;
	int ok;

	ds_lock();
	if (is_open(env, thiz) && g_epin != NULL) {
		if (datasend != NULL)
			n = (*env)->GetArrayLength(env, datasend);
		if (datacount < n)
			n = datacount;
		if (n < 0)
			n = 0;
		if (n == 0 || bulk_send(env, datasend, n)) {
			buf = accept_buf(env, bufaccept);
			if (buf != NULL) {
				len = (*env)->GetArrayLength(env, buf);
				if (len > BULK_CHUNK)
					len = BULK_CHUNK;
				r = call_int(env, &ok, g_lib, "mybulkTransfer",
					"(" SIG_CONN SIG_EP "[BII)I", g_conn, g_epin, buf, len, (jint)USB_TIMEOUT);
				if (ok && r >= 0)
					ret = buf;
			}
		}
	}
	ds_unlock();
	return ret != NULL ? ret : empty_array(env);
}

/* ================= DeviceListActivity ================= */

/* name + "\n" + address, null 按 Java 字符串拼接写成 "null" */
static jstring device_label(JNIEnv *env, jobject device)
{
	jstring name, addr, nul = NULL, res = NULL;
	jsize ln, la;
	jchar *buf;
	int ok1, ok2;

	name = (jstring)call_obj(env, &ok1, device, "getName", "()Ljava/lang/String;");
	addr = (jstring)call_obj(env, &ok2, device, "getAddress", "()Ljava/lang/String;");
	if (!ok1 || !ok2)
		goto out;
	if (name == NULL || addr == NULL) {
		nul = (*env)->NewStringUTF(env, "null");
		if (nul == NULL || exc_clear(env))
			goto out;
	}

	ln = (*env)->GetStringLength(env, name != NULL ? name : nul);
	la = (*env)->GetStringLength(env, addr != NULL ? addr : nul);
	buf = (jchar *)malloc(((size_t)ln + (size_t)la + 1) * sizeof(jchar));
	if (buf == NULL)
		goto out;
	(*env)->GetStringRegion(env, name != NULL ? name : nul, 0, ln, buf);
	buf[ln] = (jchar)'\n';
	(*env)->GetStringRegion(env, addr != NULL ? addr : nul, 0, la, buf + ln + 1);
	if (!exc_clear(env)) {
		res = (*env)->NewString(env, buf, ln + la + 1);
		if (exc_clear(env))
			res = NULL;
	}
	free(buf);
out:
	exc_clear(env);
	del_local(env, nul);
	del_local(env, addr);
	del_local(env, name);
	return res;
}

static void add_item(JNIEnv *env, jobject array, jobject device)
{
	jstring label;

	if (array == NULL || device == NULL)
		return;
	label = device_label(env, device);
	if (label == NULL)
		return;
	call_void(env, array, "add", "(Ljava/lang/Object;)V", label);
	del_local(env, label);
}

JNIEXPORT void JNICALL
Java_com_fendario_print_DeviceListActivity_addpairedItem(JNIEnv *env, jobject thiz,
		jobject array, jobject device)
{
	(void)thiz;
	add_item(env, array, device);
}

/* ACTION_FOUND: 只加入未配对的设备 */
JNIEXPORT void JNICALL
Java_com_fendario_print_DeviceListActivity_addnewItem(JNIEnv *env, jobject thiz,
		jobject array, jobject intent)
{
	jstring key;
	jobject device;
	jint state;
	int ok;

	(void)thiz;
	if (array == NULL || intent == NULL)
		return;
	key = (*env)->NewStringUTF(env, "android.bluetooth.device.extra.DEVICE");
	if (key == NULL || exc_clear(env))
		return;
	device = call_obj(env, NULL, intent, "getParcelableExtra",
		"(Ljava/lang/String;)Landroid/os/Parcelable;", key);
	del_local(env, key);
	if (device == NULL)
		return;
	state = call_int(env, &ok, device, "getBondState", "()I");
	if (ok && state != BT_BOND_BONDED)
		add_item(env, array, device);
	del_local(env, device);
}
