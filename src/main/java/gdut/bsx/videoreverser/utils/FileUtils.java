/*
 * File helpers built around one output folder on external storage. They create the output and
 * hidden temp folders and turn files into FileProvider content Uris for opening and sharing. They
 * also turn file, content, document and provider Uris back into paths, mostly through
 * queryDataColumn reading the media DATA column. openFile and shareFilePath quit silently when no
 * Uri can be made; copy and delete log their failures instead of throwing.
 */
package gdut.bsx.videoreverser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import gdut.bsx.videoreverser.bean.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;

/**
 * @名称： FileUtils.java
 * @描述： 文件路径、分享、打开和删除相关的工具类
 */
public class FileUtils {
    /**
     * 输出目录名, 与 res/xml/file_paths.xml 中 external-path 的 name 和 path 一致
     */
    private static final String OUTPUT_FOLDER = "VEditor";

    /**
     * 输出目录, 不存在时创建
     */
    public static String getOutputFileRootPath() {
        // Each call checks the folder and creates it if needed; the path is returned even when
        // mkdirs fails, which is only logged.
        File root = new File(Environment.getExternalStorageDirectory(), OUTPUT_FOLDER);
        if (!root.exists() && !root.mkdirs()) {
            LogUtils.logError("getOutputFileRootPath mkdirs failed " + root);
        }
        return root.getAbsolutePath();
    }

    /**
     * 临时文件目录, 隐藏在输出目录下
     */
    public static String getTempOutputFileRootPath() {
        // Built through getOutputFileRootPath, so the parent folder is created first; the leading
        // dot marks the folder as hidden.
        File temp = new File(getOutputFileRootPath(), ".temp");
        if (!temp.exists() && !temp.mkdirs()) {
            LogUtils.logError("getTempOutputFileRootPath mkdirs failed " + temp);
        }
        return temp.getAbsolutePath();
    }

    private static String getFileProviderAuthority(Context context) {
        // The authority is the package name plus .fileprovider; getFilePath compares against this
        // same string to recognize Uris from this app's own provider.
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * 通过 FileProvider 得到文件的 content Uri, 文件不在外部存储时为 null
     */
    public static Uri getFileUri(Context context, File file) {
        try {
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // roots, and that case becomes null here.
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        } catch (IllegalArgumentException e) {
            LogUtils.logError("getFileUri " + e.getMessage());
            return null;
        }
    }

    /**
     * 由 file:// 或 content:// (媒体库、文档、本应用的 FileProvider) Uri 得到文件路径, 无法得到时为 null
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // Reverses getFileUri for this app's own provider.
        if (getFileProviderAuthority(context).equals(uri.getAuthority())) {
            // The provider's paths are "<name>/<file>": "VEditor" is the output folder, "external" external storage.
            String name = uri.getPathSegments().get(0);
            File root = OUTPUT_FOLDER.equals(name) ? new File(getOutputFileRootPath()) : Environment.getExternalStorageDirectory();
            // Drops the first segment and its slash: for /VEditor/a.mp4, substring(8) leaves
            // /a.mp4, which is resolved under the output folder.
            return new File(root, uri.getPath().substring(name.length() + 1)).getAbsolutePath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:value; split[0] is the volume or type, and the last
            // part is the id.
            String[] split = documentId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume maps to a path: primary:Movies/a.mp4 becomes
                    // Movies/a.mp4 under external storage, and other volumes give null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return new File(Environment.getExternalStorageDirectory(), split[1]).getAbsolutePath();
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // A raw: id already holds the path after its four-character prefix.
                    if (documentId.startsWith("raw:")) {
                        return documentId.substring(4);
                    }
                    if (!documentId.startsWith("msf:")) {
                        // Any other id is appended as it is: one the provider cannot read gives no path.
                        return queryDataColumn(context, Uri.withAppendedPath(
                                Uri.parse("content://downloads/public_downloads"), documentId), null, null);
                    }
                    // An "msf:" id is a media-store id, read as the media documents' ids are.
                case "com.android.providers.media.documents":
                    // Looks the id up by _ID in the external video table, using the last part of
                    // the id, e.g. 42 from video:42 or msf:42.
                    return queryDataColumn(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.MediaColumns._ID + "=?", new String[]{split[split.length - 1]});
                default:
                    return null;
            }
        }
        // Any other content Uri is asked for its DATA column directly.
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; a null cursor, an empty result or any exception
        // all end in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            LogUtils.logError("queryDataColumn " + e.getMessage());
        }
        return null;
    }

    /**
     * 通知媒体库扫描文件
     */
    public static void notifyMediaScan(Context context, String path) {
        // The scan runs asynchronously with no callback, so the media store may not list the file
        // yet when this returns.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static boolean isMp4File(File file) {
        // Locale.US keeps lowercasing independent of the device locale, so a name such as A.MP4
        // still matches.
        return file.getName().toLowerCase(Locale.US).endsWith(".mp4");
    }

    public static void copyFile(String sourcePath, String targetPath) {
        // Both streams are closed by the try, and an existing target is overwritten; an
        // IOException is logged and not rethrown.
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            LogUtils.logError("copyFile " + e.getMessage());
        }
    }

    public static void deleteFileByPath(String path) {
        File file = new File(path);
        // A missing file counts as done; only a failed delete of an existing file is logged.
        if (file.exists() && !file.delete()) {
            LogUtils.logError("deleteFileByPath failed " + path);
        }
    }

    public static void deleteFileByInfo(FileItem fileItem) {
        deleteFileByPath(fileItem.getPath());
    }

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * 由扩展名得到 MIME 类型, 例如 video/mp4、image/gif、audio/aac
     */
    public static String getMimeType(Context context, File file) {
        // Guesses from the lowercased file name alone; an unknown extension gives null.
        return URLConnection.guessContentTypeFromName(file.getName().toLowerCase(Locale.US));
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value drops below 1024 or reaches GB. unit starts at -1
        // because the loop always runs at least once here. 1536 gives 1.5 KB, and larger sizes
        // stay in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * 用其他应用打开文件
     */
    public static void openFile(Context context, FileItem fileItem) {
        Uri uri = getFileUri(context, new File(fileItem.getPath()));
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type comes from the item's mimeType. The read grant lets the receiving app open the
        // content Uri, and NEW_TASK allows a context that is not an Activity.
        intent.setDataAndType(uri, fileItem.getType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logError("openFile " + e.getMessage());
        }
    }

    public static void shareFileInfo(Context context, FileItem fileItem) {
        shareFilePath(context, fileItem.getPath());
    }

    /**
     * 分享文件
     */
    public static void shareFilePath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        Uri uri = getFileUri(context, file);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(context, file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        // NEW_TASK goes on the chooser because the chooser is the intent actually started, which
        // allows a context that is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
