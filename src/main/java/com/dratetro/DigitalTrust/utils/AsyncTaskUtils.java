/*
 * Runs the app's slow jobs off the UI thread and delivers every answer back on it. File, JSON and
 * HTTP jobs go to EaseThreadManager's pool, while seal-machine commands go through one
 * single-thread executor, so they run in the order they were submitted. A job given a loading
 * dialog records it in the shared dialog field through start, and finishOnMain closes it on the
 * main thread just before the callback runs. The mirror and delete settings are one-shot:
 * toMirrorRotation and isDeleteFile must be called before fileToBase, which copies and resets
 * them. Each seal-machine reply is JSON parsed into a ZGJBean, and success means error code "0".
 */
package com.dratetro.DigitalTrust.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.ZGJBean;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.fenmevo.sdk.common.Base64Utils;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.shjysoft.zgj.TTCBLEManage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Small file, JSON and HTTP jobs run off the UI thread. Each shows the given loading dialog (null
 * allowed) while it works and answers on the UI thread.
 */
public class AsyncTaskUtils {
    /**
     * Handler on the main looper; every dialog change and every callback is posted through it, so
     * callers may touch views directly in their callbacks.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Activity activity;
    /**
     * Dialog of the most recently started job. start sets it, dismissDialog clears it outright,
     * and finishOnMain clears it only while it still refers to the finishing job's dialog. When
     * jobs overlap it names only the latest one.
     */
    private static Dialog dialog;
    /**
     * Seconds the seal machine stays unlocked for a timed (cross-page) stamp.
     */
    static int signTime;
    /**
     * One-shot settings for the next fileToBase. That call copies and resets them before it queues
     * its work, so they never carry over to a second call.
     */
    private static boolean mirrorRotation;
    private static boolean deleteFile;
    private static File fileToDelete;

    /**
     * Callback for the file and JSON jobs; result holds the produced text on success or an error
     * message otherwise, and it is always called on the main thread.
     */
    public interface GetBase64String {
        void getResult(boolean isSuccess, String result);
    }

    /**
     * The screen currently in front, which the seal-machine commands work for.
     */
    public static void setActivity(Activity currentActivity) {
        activity = currentActivity;
    }

    /**
     * toZGJControl reads this when a command is queued, so a later change does not affect commands
     * already waiting.
     */
    public static void setSignTime(int seconds) {
        signTime = seconds;
    }

    /**
     * Closes the loading dialog of the running job, if any (e.g. when its screen stops).
     */
    public static void dismissDialog() {
        // The dialog is taken and the field cleared on the calling thread, while the dismiss
        // itself is posted so it always runs on the main thread.
        final Dialog d = dialog;
        dialog = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(d);
            }
        });
    }

    /**
     * The next fileToBase mirrors its picture left to right (front-camera photos).
     */
    public static void toMirrorRotation(boolean mirror) {
        mirrorRotation = mirror;
    }

    /**
     * With true, the next fileToBase deletes file (a file or a whole folder) once it has read its
     * own file.
     */
    public static void isDeleteFile(boolean delete, File file) {
        deleteFile = delete;
        fileToDelete = file;
    }

    /**
     * Sends the update request (the text UpdateUtil.getUpdateInfo makes) and answers with the
     * server's raw reply.
     */
    public static void getUpdateMessage(final String url, final String body, final GetResult result) {
        // This job has no dialog: its answers pass null, so finishOnMain has nothing to close.
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // When BaseSetting.updateHost is set, the regex replaces only the leading scheme,
                // "://" and host up to the first slash, so the path of url is kept after the new
                // host. The body is sent as plain UTF-8 text.
                Request request = new Request.Builder()
                        .url(BaseSetting.updateHost == null ? url : url.replaceFirst("^\\w+://[^/]+", BaseSetting.updateHost))
                        .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body))
                        .build();
                // try-with-resources closes the response and frees its connection on every path. A
                // non-2xx status answers false with the code, and an IOException answers false
                // with its message.
                try (Response response = OkhttpUtils.getInstance().newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        answer(null, result, true, response.body().string());
                    } else {
                        answer(null, result, false, "检查更新失败:" + response.code());
                    }
                } catch (IOException e) {
                    answer(null, result, false, "检查更新失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Downloads a PDF (or decodes one given as Base64) into the app's storage (WisdomSeal/pdf);
     * answers with the local path.
     */
    public static void getPDFFileView(final String fileUrl, final String fileName, final GetResult result) {
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // Constants.sdpath overrides the storage root when it is set; otherwise the shared
                // external storage root is used.
                String root = Constants.sdpath != null ? Constants.sdpath : FileUtil.getSDPath();
                File dir = new File(root, Constants.BASE_CACHE_PDF);
                dir.mkdirs();
                // Without a name, the file is named "file_" plus the current time plus ".pdf". new
                // File(name).getName() keeps only the last path part, so a name like "../x.pdf" is
                // stored as "x.pdf" inside dir. An existing file with that name is overwritten.
                String name = InfoUtils.checkEmpty(fileName) ? "file_" + TimeUtils.getCurrentTime() + ".pdf" : fileName;
                File file = new File(dir, new File(name).getName());
                // Anything that does not start with "http" (a test "https" also passes) is treated
                // as Base64 data rather than a URL.
                if (!fileUrl.startsWith("http")) {
                    // the page may hand over the document itself, Base64-encoded (as getFile gives it)
                    byte[] data = Base64Utils.getFromBASE64Byte(fileUrl);
                    // A null from the decoder is answered as a parse failure before any file is
                    // opened.
                    if (data == null) {
                        answer(null, result, false, "文件解析失败");
                        return;
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                        answer(null, result, true, file.getAbsolutePath());
                    } catch (IOException e) {
                        answer(null, result, false, "文件保存失败:" + e.getMessage());
                    }
                    return;
                }
                // Plain GET. The IllegalArgumentException catch also covers a URL that the OkHttp
                // request builder rejects.
                try (Response response = OkhttpUtils.getInstance().newCall(new Request.Builder().url(fileUrl).get().build()).execute()) {
                    if (!response.isSuccessful()) {
                        answer(null, result, false, "文件下载失败:" + response.code());
                        return;
                    }
                    // The body is streamed to the file in 8 KB chunks, so a large PDF is never
                    // held whole in memory.
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Success is answered only after both streams are closed, so the file is
                    // complete when the caller opens the path.
                    answer(null, result, true, file.getAbsolutePath());
                } catch (IOException | IllegalArgumentException e) {
                    answer(null, result, false, "文件下载失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Writes a camera JPEG to Constants.cameraPath; answers with the file's path.
     */
    public static void getSaveFile(Dialog loading, final byte[] data, final GetResult result) {
        // The dialog is shown before the write is queued, and finishOnMain closes it whether the
        // write succeeds or fails.
        start(loading);
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Constants.cameraPath);
                dir.mkdirs();
                // The name comes from TimeUtils.getCurrentTime; a file already at that name is
                // overwritten.
                File file = new File(dir, "IMG_" + TimeUtils.getCurrentTime() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                    answer(loading, result, true, file.getAbsolutePath());
                } catch (IOException e) {
                    answer(loading, result, false, "照片保存失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Base64 of the file (mirrored first after toMirrorRotation(true)); then deletes what
     * isDeleteFile named. Both settings apply to this one call.
     */
    public static void fileToBase(Dialog loading, final File file, final GetBase64String result) {
        // The one-shot settings are copied into finals and reset on the caller's thread before the
        // job is queued. A following fileToBase therefore starts with mirroring and deletion off.
        final boolean mirror = mirrorRotation;
        final boolean delete = deleteFile;
        final File toDelete = fileToDelete;
        mirrorRotation = false;
        deleteFile = false;
        fileToDelete = null;
        start(loading);
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole file is read into memory. The Base64 is made from those bytes, or
                    // from the re-encoded mirror image.
                    byte[] data = readFile(file);
                    if (mirror) {
                        data = mirror(data);
                    }
                    String base64 = Base64Utils.getFromBASE64StringEncode(data);
                    // Deletion happens only after encoding succeeds; if reading or mirroring
                    // throws, the catch skips it and the files stay.
                    if (delete) {
                        FileSaveTools.deleteDir(toDelete);
                    }
                    answer(loading, result, true, base64);
                } catch (IOException e) {
                    // A file that cannot be decoded as a picture lands here too when mirroring was
                    // asked for, through the IOException that mirror throws.
                    answer(loading, result, false, "文件转换失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * The page's answer {code "0", msg "success", data: {suffixName, fileName, pic, annex}} for a
     * chosen document.
     */
    public static void fileToJsString(Dialog loading, final String path, final String fileName, final String fileType,
                                      final String annex, final GetBase64String result) {
        // The file at path is read and Base64-encoded. The DataBean is built with the literal 1 as
        // its first argument, and annex is set on it before JsToUtils wraps it.
        start(loading);
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String base64 = Base64Utils.getFromBASE64StringEncode(readFile(new File(path)));
                    AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean(1, fileType, fileName, base64);
                    bean.setAnnex(annex);
                    answer(loading, result, true, JsToUtils.androidToJs("0", "success", bean));
                } catch (IOException e) {
                    answer(loading, result, false, "文件转换失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * The page's answer {code "0", msg "success", data: bean}.
     */
    public static void toJsString(Dialog loading, final AndroidToJsListBean.DataBean bean, final GetBase64String result) {
        // Even this in-memory conversion goes through the I/O pool, so the answer always arrives
        // as a posted main-thread callback.
        start(loading);
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                answer(loading, result, true, JsToUtils.androidToJs("0", "success", bean));
            }
        });
    }

    /**
     * List form: JsToUtils.androidToJsBean wraps all the beans in a single answer.
     */
    public static void toJsString(Dialog loading, final List<AndroidToJsListBean.DataBean> beans, final GetBase64String result) {
        start(loading);
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                answer(loading, result, true, JsToUtils.androidToJsBean("0", "success", beans));
            }
        });
    }

    /**
     * The bean as JSON (an upload body).
     */
    public static void beanToJSON(Dialog loading, final AndroidToJsListBean.DataBean bean, final GetBase64String result) {
        start(loading);
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // Serialized by GsonHelper with no code/msg wrapper, unlike toJsString.
                answer(loading, result, true, GsonHelper.getInstance().toJson(bean));
            }
        });
    }

    /**
     * The list is serialized as one JSON array.
     */
    public static void beanToJSON(Dialog loading, final List<AndroidToJsListBean.DataBean> beans, final GetBase64String result) {
        start(loading);
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                answer(loading, result, true, GsonHelper.getInstance().toJson(beans));
            }
        });
    }

    /**
     * Shows the dialog through the same main handler that finishOnMain later uses to dismiss it.
     * Messages posted to one handler run in order, so a job that finishes at once still cannot
     * have its dismiss run before its show.
     */
    private static void start(final Dialog loading) {
        dialog = loading;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(loading);
            }
        });
    }

    /**
     * result must be a GetResult or a GetBase64String: the instanceof test picks GetResult, and
     * every other value is cast to GetBase64String.
     */
    private static void answer(final Dialog loading, final Object result, final boolean ok, final String text) {
        finishOnMain(loading, new Runnable() {
            @Override
            public void run() {
                if (result instanceof GetResult) {
                    ((GetResult) result).getResult(ok, text);
                } else {
                    ((GetBase64String) result).getResult(ok, text);
                }
            }
        });
    }

    /** On the main thread: closes the task's loading dialog, then hands on the answer. */
    private static void finishOnMain(final Dialog loading, final Runnable then) {
        // The dialog is dismissed before then.run, so the callback can open a new dialog or start
        // another job without this job closing it. The field is cleared only while it still names
        // this dialog, so a newer job's dialog stays recorded.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(loading);
                if (dialog == loading) {
                    dialog = null;
                }
                then.run();
            }
        });
    }

    /**
     * Reads to the end of the stream in 8 KB chunks; read returns -1 at the end, and the > 0 test
     * stops the loop there.
     */
    private static byte[] readFile(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Decodes the picture, flips it left to right with an x scale of -1, and re-encodes it as JPEG
     * at quality 100. The output is JPEG whatever format the input had.
     */
    private static byte[] mirror(byte[] jpeg) throws IOException {
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // decodeByteArray returns null for bytes it cannot decode as an image. That null becomes
        // an IOException, so fileToBase answers it as a failure.
        if (source == null) {
            throw new IOException("不是图片");
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        // With the matrix and filtering on, createBitmap builds a new mirrored bitmap of the same
        // width and height.
        Bitmap mirrored = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mirrored.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Callback for seal-machine commands; isSuccess is true exactly when the bean's error code is
     * "0", and the full bean is passed either way.
     */
    public interface GetZGJResult {
        void getResult(boolean isSuccess, ZGJBean result);
    }

    /**
     * Seal-machine commands go out one at a time, in order.
     */
    private static final ExecutorService zgjExecutor = Executors.newSingleThreadExecutor();

    /**
     * Runs one ZGJ seal-machine command on the machine at RequestConfiger.macAddress and answers
     * on the UI thread with the machine's answer (success = error code "0"). Commands: -1
     * disconnect, 0 connect, 1 push the seal out (unlock), 2 pull it in (lock), 3 test stamp,
     * 4 stamp, 5 rename the seal (paramObj.sealName), 6 cross-page stamp held signTime seconds,
     * 11 is the seal in the camera's infrared area ("2901" when not), 12 stamp inside the area,
     * 13 cross-page stamp inside the area, 14/15 start/end batch stamping, 19 and 21 unlock,
     * 20 and 22 lock, 23 unlock for signTime seconds, 25 next stamp is cross-page, 26 cross-page
     * time = signTime, 27 show the QR code.
     */
    public static void toZGJControl(int command, GetZGJResult result) {
        // Same as the three-argument form, without a loading dialog.
        toZGJControl(null, command, result);
    }

    public static void toZGJControl(final Dialog loading, final int command, final GetZGJResult result) {
        // signTime is read on the calling thread when the command is queued. Commands 6, 13, 23
        // and 26 therefore use the value set before this call, not one set while the command
        // waits.
        final int seconds = signTime;
        // Without a dialog, start is skipped, so the shared dialog field of a running file job is
        // not overwritten.
        if (loading != null) {
            start(loading);
        }
        // The single thread makes each command wait for the one before it; for example, connect
        // (0) and then unlock (1) run in that order even if connecting is slow.
        zgjExecutor.execute(new Runnable() {
            @Override
            public void run() {
                zgjAnswer(loading, result, runZGJCommand(command, seconds));
            }
        });
    }

    /**
     * Shows the QR code with the given content number on the machine's screen.
     */
    public static void toZGJControlWithShowQR(final int showInfo, final GetZGJResult result) {
        // Uses the same queue as toZGJControl, so it runs after any commands already queued; it
        // uses no dialog.
        zgjExecutor.execute(new Runnable() {
            @Override
            public void run() {
                zgjAnswer(null, result, zgjBean(TTCBLEManage.getInstance().showQR(showInfo)));
            }
        });
    }

    /**
     * Maps a command number to SDK calls and parses the JSON reply. For 12 and 13 the infrared
     * check runs first. When the check's error code is not "0", that check's own bean is returned
     * and no stamp call is made.
     */
    private static ZGJBean runZGJCommand(int command, int seconds) {
        TTCBLEManage manage = TTCBLEManage.getInstance();
        ZGJBean area;
        switch (command) {
            case -1:
                return zgjBean(manage.disConnectDevice());
            case 0:
                return zgjBean(manage.connectDevice(RequestConfiger.macAddress));
            case 1:
                return zgjBean(manage.sealOut());
            case 2:
                return zgjBean(manage.sealIn());
            case 3:
                return zgjBean(manage.testStamp());
            case 4:
                return zgjBean(manage.stamp());
            case 5:
                // The seal name comes from the page request held in RequestConfiger.jsToBean,
                // which must be set before command 5 runs.
                return zgjBean(manage.setSealName(RequestConfiger.jsToBean.getParamObj().getSealName()));
            case 6:
                return zgjBean(manage.crossStamp(seconds));
            case 11:
                return zgjBean(manage.checkInfrared());
            case 12:
                area = zgjBean(manage.checkInfrared());
                return "0".equals(area.getErrorCode()) ? zgjBean(manage.stamp()) : area;
            case 13:
                area = zgjBean(manage.checkInfrared());
                return "0".equals(area.getErrorCode()) ? zgjBean(manage.crossStamp(seconds)) : area;
            case 14:
                return zgjBean(manage.startBatch());
            case 15:
                return zgjBean(manage.endBatch());
            // 19 and 21 make the same call, as do 20 and 22. Here unlock gets 0, whereas 23 passes
            // the queued signTime.
            case 19:
            case 21:
                return zgjBean(manage.unlock(0));
            case 20:
            case 22:
                return zgjBean(manage.lock());
            case 23:
                return zgjBean(manage.unlock(seconds));
            case 25:
                return zgjBean(manage.setCrossMode());
            case 26:
                return zgjBean(manage.setCrossTime(seconds));
            case 27:
                return zgjBean(manage.showQR(0));
            // Any other number makes no SDK call. It answers a bean with error code "-1", so the
            // callback gets isSuccess false and the command number in the content.
            default:
                ZGJBean unknown = new ZGJBean();
                unknown.setErrorCode("-1");
                unknown.setStatus("0");
                unknown.setContent("不支持的指令:" + command);
                return unknown;
        }
    }

    /**
     * fastjson maps the SDK's JSON reply onto ZGJBean by field name.
     */
    private static ZGJBean zgjBean(String json) {
        return JSON.parseObject(json, ZGJBean.class);
    }

    /**
     * Closes the command's dialog, if any, and then reports success with the whole bean, so
     * callers can read status and content even on failure.
     */
    private static void zgjAnswer(final Dialog loading, final GetZGJResult result, final ZGJBean bean) {
        finishOnMain(loading, new Runnable() {
            @Override
            public void run() {
                result.getResult("0".equals(bean.getErrorCode()), bean);
            }
        });
    }
}
