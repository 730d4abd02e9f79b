package com.dralefen.blisslock.updateprogram;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.dralefen.blisslock.netoperate.HttpServiceFactory;
import com.dralefen.blisslock.netoperate.IApiService;
import com.dralefen.blisslock.until.PreferenceUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载新版本安装包: downloads the package from the server into destFileDir/destFileName on a
 * background thread, then records its version as "lastVersion", so MainActivity offers to install
 * it on its next start. Start it with the version as the int extra VERSION.
 */
public class DownLoadService extends Service {

    public static final String VERSION = "version";
    private static final String TAG = "DownLoadService";

    /**
     * The app's external files dir (as Context.getExternalFilesDir(null)): readable by the package
     * installer, and known without a Context, so MainActivity finds the file in a later process.
     */
    public static String destFileDir = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.dralefen.blisslock/files";
    public static String destFileName = "blisslock.apk";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int version = intent.getIntExtra(VERSION, 0);
        new Thread(() -> {
            try {
                download();
                PreferenceUtil.instance(this).setInt("lastVersion", version);
            } catch (IOException e) {
                Log.e(TAG, "download failed", e);
            }
            stopSelf();
        }).start();
        return START_NOT_STICKY;
    }

    private void download() throws IOException {
        String url = HttpServiceFactory.baseUrl(IApiService.ENDPOINT) + "download/blisslock.apk";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            new File(destFileDir).mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(new File(destFileDir, destFileName)))) {
                sink.writeAll(response.body().source());
            }
        }
    }
}
