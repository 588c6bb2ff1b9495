/*
 * Downloads one file from a URL into a given directory and file name and reports the outcome to a
 * Handler. The constructor parses the URL and sets the output paths. Executing the task runs
 * doInBackground, which calls download, which calls downloadFile. downloadFile only builds an
 * OkHttp call and enqueues it, so the background step returns at once and the transfer runs in an
 * OkHttp callback. That callback writes the response body to sOutPath/sDownFileName and posts a
 * success or DOWN_FAILED message, using the handler, context and paths held by the task.
 */
package cn.evvetia.starlib.braillebook.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one download off the UI thread. Completion is reported only through mHandler as message
 * what=0, and a failure as DOWN_FAILED, never through the Long result.
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {

    private final String TAG = "DownLoaderTask";
    /**
     * Sent as Message.what on failure; success is sent as what=0.
     */
    public static final int DOWN_FAILED = -1;

    public String sUrlPath = "";

    private URL mUrl;
    private ProgressReportingOutputStream mOutputStream;
    /**
     * Running byte total, increased only by ProgressReportingOutputStream.write.
     */
    private int mProgress = 0;
    public String sOutPath = "";
    public String sDownFileName = "";
    private File mFile;
    private Context mContext;

    public Handler mHandler = null;

    /**
     * A null context leaves mContext unset. A malformed URL is only logged: sUrlPath already holds
     * the string, but sOutPath and sDownFileName keep their empty defaults.
     */
    public DownLoaderTask(String _mUrl, String _mOut, String _mName,
            Context _context, Handler _handle) {
        super();

        if (_context != null) {
            mContext = _context;
        }
        mHandler = _handle;
        try {
            sUrlPath = _mUrl;
            mUrl = new URL(_mUrl);

            sOutPath = _mOut;
            sDownFileName = _mName;
            mFile = new File(_mOut, _mName);

            Log.d(TAG, "out=" + _mOut + ", name=" + _mName + ",mUrl.getFile()="
                    + mUrl.getFile());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Long doInBackground(Void... params) {
        // Returns as soon as the request is queued; the file may still be downloading when this
        // method returns.
        return download(this.sUrlPath);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Long result) {
        if (!isCancelled()) {
        }
    }

    /**
     * FileOutputStream that adds the byteCount of each three-argument write to mProgress, so
     * writing 4096 bytes twice leaves mProgress at 8192.
     */
    private final class ProgressReportingOutputStream extends
            FileOutputStream {

        public ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
        }

    }

    private void downloadFile(String sURL) {
        // Read and write timeouts are 5 seconds. A body read that stalls longer throws inside the
        // copy loop, which deletes the partial file and sends DOWN_FAILED.
        OkHttpClient.Builder mOKHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS);

        Request request = new Request.Builder().url(sURL).build();
        OkHttpClient client = mOKHttpClientBuilder.build();

        Call call = client.newCall(request);

        // enqueue does not block. Both callbacks run on an OkHttp worker thread, so the handler
        // messages are the only signal of the outcome.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(DOWN_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                String sdcard = null;
                // An error status has no book in its body.
                if (!response.isSuccessful()) {
                    response.close();
                    mHandler.sendEmptyMessage(DOWN_FAILED);
                    return;
                }

                // Creates a BrailleStudy folder under the app's external Downloads directory; the
                // body itself is written to sOutPath below.
                sdcard = mContext
                        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath()
                        + "/BrailleStudy/";
                File fileObj = new File(sdcard);
                if (!fileObj.exists())
                    fileObj.mkdirs();

                InputStream is = null;

                FileOutputStream fos = null;
                byte[] buf = new byte[1024 * 4];
                int offset = 0;
                int len = 0;

                String fp = sOutPath;
                try {
                    is = response.body().byteStream();

                    fos = new FileOutputStream(new File(fp, sDownFileName));
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        offset += len;
                        // Pauses 10 ms per read of up to 4 KB, so a 400 KB body adds at least
                        // about one second. An interrupt here is caught like any other failure.
                        Thread.sleep(10);
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    // This is reached only after the whole body is written and closed. Any
                    // exception drops the partial file and sends DOWN_FAILED.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    new File(fp, sDownFileName).delete();
                    mHandler.sendEmptyMessage(DOWN_FAILED);
                } finally {
                    // Closes whatever is still open when an exception left the loop early; errors
                    // from close are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

        });

    }

    /**
     * Always returns 0, because downloadFile only enqueues the call and the byte count is never
     * set.
     */
    private long download(String url) {
        int downloadedSize = 0;

        downloadFile(url);

        return downloadedSize;
    }

    /**
     * Copies input to output through 8 KB buffers and returns the number of bytes copied, so 20000
     * bytes give 20000. On an IOException it returns the count reached so far. Both streams are
     * closed in every case.
     */
    private int copy(InputStream input, OutputStream output) {

        byte[] buffer = new byte[1024 * 8];
        BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
        BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 8);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 1024 * 8)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
