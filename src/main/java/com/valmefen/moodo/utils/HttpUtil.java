/*
 * Sends HTTP requests and file transfers. sendPost and sendGet open an HttpURLConnection and hand
 * it, through instance fields, to readResponse, which buffers the body as UTF-8 and then calls
 * closeConnection, so one instance carries one request at a time. uploadFile builds a multipart
 * POST on its own Apache client and reports failure as the 805 string. downloadFile and
 * downloadFileWithPro stream a reply into a temp file and move it into place only once the whole
 * body is written.
 */
package com.valmefen.moodo.utils;

import android.text.TextUtils;

import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.executor.Cancel;
import com.valmefen.moodo.interf.OnDownLoadCallable;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

/**
 * HTTP网络访问工具类
 *
 *
 */
public class HttpUtil {
    /**
     * Connection and streams opened by sendPost or sendGet and used by readResponse and
     * closeConnection; each new request overwrites them.
     */
    private HttpURLConnection conn = null;
    private BufferedInputStream input = null;
    private DataOutputStream output = null;
    private String result = null;
    /**
     * Running byte count for downloadFileWithPro, reset to zero at the start of each call and
     * reported to the callback after every chunk.
     */
    private int downLen = 0;// 已下载的总长度
    /**
     * 上传传异常状态码
     */
    public final static String EXCEPTION_UPLOAD_ERROR_STATUS = "805";//网络访问异常

    /**
     * POST访问接口数据
     *
     * @param address   完整接口地址
     * @param time      访问超时时间
     * @param attribute 访问参数
     */
    public String sendPost(String address, int time, HashMap<String, String> attribute)
            throws IOException, TimeoutException, Cancel.CancelException {
        try {
            // Each Cancel.checkInterrupted call is a point where the request can end with a
            // CancelException: before connecting, before writing the body and before reading the
            // reply.
            Cancel.checkInterrupted();
            URL url = new URL(address);// 创建链接
            conn = (HttpURLConnection) url.openConnection();// 打开链接
            conn.setDoOutput(true);// 打开写入属性
            conn.setDoInput(true);// 打开读取属性
            conn.setUseCaches(false);// 关闭缓存机制
            // The same value, in milliseconds, bounds connecting and each read; a
            // SocketTimeoutException from either is rethrown as TimeoutException below.
            conn.setConnectTimeout(time);// 连接超出时间
            conn.setReadTimeout(time);// 读取超出时间
            conn.setRequestMethod("POST");
            conn.connect();
            Cancel.checkInterrupted();
            output = new DataOutputStream(conn.getOutputStream());
            output.writeBytes(getParams(attribute));// 把数据写入到输出流中
            output.flush();
            Cancel.checkInterrupted();
            return readResponse();
        } catch (SocketTimeoutException e) {
            // Callers see timeouts as java.util.concurrent.TimeoutException with the socket's
            // message, while other IO failures pass through as IOException.
            throw new TimeoutException(e.getMessage());
        }
    }

    /**
     * GET访问数据
     *
     * @param address
     * @param time
     */
    public String sendGet(String address, int time) throws IOException,
            TimeoutException, Cancel.CancelException {
        try {
            // Same flow as sendPost but with no request body, so the address must already carry
            // any query string.
            Cancel.checkInterrupted();
            URL url = new URL(address);// 创建链接
            conn = (HttpURLConnection) url.openConnection();// 打开链接
            conn.setUseCaches(false);// 关闭缓存机制
            conn.setConnectTimeout(time);// 连接超出时间
            conn.setReadTimeout(time);// 读取超出时间
            conn.setRequestMethod("GET");
            conn.connect();
            Cancel.checkInterrupted();
            return readResponse();
        } catch (SocketTimeoutException e) {
        	
            throw new TimeoutException(e.getMessage());
        }
    }

    /**
     * 读取服务器返回数据
     */
    private String readResponse() throws IOException, Cancel.CancelException {
        // Only HTTP 200 is read; any other code returns the literal string error without reading
        // the body.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            input = new BufferedInputStream(conn.getInputStream());// 获取读取流
            ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(1024);
            Thread currentThread = Thread.currentThread();
            // Reads one byte at a time so the cancellation check runs between bytes; the buffer
            // starts at 1024 bytes and grows as needed.
            for (int current = 0; (current = input.read()) != -1; ) {
                Cancel.checkInterrupted(currentThread);
                arrayBuffer.append(current);
            }
            result = EncodingUtils.getString(arrayBuffer.toByteArray(), "UTF-8");
            closeConnection();
            return result;
        } else {
            return "error";
        }
    }

    /**
     * 获取请求参数
     *
     * @param attribute
     */
    private String getParams(HashMap<String, String> attribute) {
        // Builds key=value pairs joined by &, URL-encoding each value as UTF-8 and leaving keys as
        // given; pair order follows HashMap iteration and is not fixed.
        Iterator<String> iterator = attribute.keySet().iterator();
        StringBuffer stringBuffer = new StringBuffer();
        while (iterator.hasNext()) {
            String key;
            try {
                key = iterator.next();
                String param = key + "="
                        + URLEncoder.encode(attribute.get(key), "utf-8") + "&";
                stringBuffer.append(param);
            } catch (Exception e) {
                // A pair whose encoding throws is left out, and the remaining pairs are still
                // sent.
                e.printStackTrace();
            }
        }
        // 去掉末尾的"&"，没有参数时返回空串
        if (stringBuffer.length() == 0) {
            return "";
        }
        // Drops the trailing &: {a=1, b=x y} gives a=1&b=x+y& and then a=1&b=x+y (pair order may
        // differ), since URLEncoder turns a space into +.
        return stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1);
    }

    /**
     * 关闭链接
     */
    private void closeConnection() throws IOException {
        if (input != null) {
            input.close();
        }
        if (output != null) {
            output.close();
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * 上传文件
     *
     * @return 服务返回的结果，如果为805：代表上传错误
     */
    @SuppressWarnings("deprecation")
    public static String uploadFile(String url,
                                    HashMap<String, String> params, HashMap<String, File> files) {
        // Static and independent of the instance fields, so it shares no request state with an
        // HttpUtil object. Both maps must be non-null; empty maps are skipped.
        String reallyResult = "";
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        // The route planner asks the JVM default ProxySelector for each route, so platform proxy
        // settings apply to uploads.
        mHttpClient.setRoutePlanner(new ProxySelectorRoutePlanner(mHttpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        HttpPost mHttpPost = new HttpPost(url);
        // 设置文件上传类型
        MultipartEntity mMultipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        if (params.size() > 0) {
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    StringBody stringBody = new StringBody(params.get(key),
                            Charset.forName("UTF-8"));
                    // 将封装好的上传参数放入
                    mMultipartEntity.addPart(key, stringBody);
                } catch (UnsupportedEncodingException e) {
                    // Returns 805 before any request is sent if UTF-8 is refused for a text part.
                    return EXCEPTION_UPLOAD_ERROR_STATUS;
                }
            }
        }
        if (files.size() > 0) {
            Iterator<String> iterator = files.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                FileBody fileBody = new FileBody(files.get(key));
                // 将封装好的上传文件放入
                mMultipartEntity.addPart(key, fileBody);
            }
        }
        mHttpPost.setEntity(mMultipartEntity);
        try {
            // The 805 value covers a non-200 status and any exception while executing the request
            // or reading its body.
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
            int statusCode = mHttpResponse.getStatusLine().getStatusCode();
            LogUtil.out("上传响应码======>" + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                reallyResult = EntityUtils.toString(mHttpResponse.getEntity(),
                        "utf-8");
            } else {
                reallyResult = EXCEPTION_UPLOAD_ERROR_STATUS;
            }
        } catch (Exception e) {
            reallyResult = EXCEPTION_UPLOAD_ERROR_STATUS;
            e.printStackTrace();
        } finally {
            try {
                // Releases the entity and aborts the request whether or not it succeeded; by then
                // the body has already been read into reallyResult.
                mMultipartEntity.consumeContent();
                mHttpPost.abort();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reallyResult;
    }

    /**
     * 下载文件
     *
     * @param url
     * @param savePath
     * @throws IOException
     * @throws MalformedURLException
     */
    public boolean downloadFile(String url, String savePath)
            throws MalformedURLException, IOException {
        // An empty savePath returns false with no request made; MalformedURLException and
        // IOException reach the caller.
        boolean isSuccess = false;
        OutputStream outputStream = null;
        if (!TextUtils.isEmpty(savePath)) {
            // Replaces the extension with .temp: /data/app/update.apk gives /data/app/update.temp.
            // savePath must contain a dot, since lastIndexOf returns -1 otherwise and substring
            // then throws.
            String temp_save_path = savePath.replace(
                    savePath.substring(savePath.lastIndexOf("."),
                            savePath.length()), ".temp");// 临时文件
            File temp_file = new File(temp_save_path);
            // A temp file left by an earlier attempt is removed so the new download starts from an
            // empty file.
            if (temp_file.exists()) {
                temp_file.delete();
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                if (conn.getResponseCode() != HttpStatus.SC_OK) {
                    temp_file.delete();
                    isSuccess = false;
                } else {
                    InputStream inputStream = conn.getInputStream();
                    temp_file.createNewFile();
                    outputStream = new FileOutputStream(temp_file);
                    byte[] data = new byte[1024];
                    int i = 0;
                    // Copies in chunks of up to 1024 bytes; read returns how many bytes arrived,
                    // so only that many are written.
                    while ((i = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, i);
                    }
                    outputStream.flush();
                    isSuccess = true;
                }
            } catch (MalformedURLException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The target is replaced only when every byte was written; otherwise the partial temp
            // file is removed.
            if (isSuccess) {
                temp_file.renameTo(new File(savePath));// 临时文件替换为目标文件
            } else {
                temp_file.delete();// 下在失败删除临时文件
            }
        }
        return isSuccess;
    }

    /**
     * 下载文件并更新进度
     *
     * @param url
     * @param savePath
     * @param callableImp
     */
    public boolean downloadFileWithPro(String url, String savePath,
									   OnDownLoadCallable callableImp) {
        boolean isSuccess = false;
        downLen = 0;
        // 本地文件全路径
        String localPath = StringUtil.getLocalCachePath(url, savePath);
        File localFile = new File(localPath);
        // 文件下载过程中的临时文件
        String temp_save_path = localPath + ".temp";// 临时文件
        File temp_file = new File(temp_save_path);
        OutputStream outputStream = null;
        try {
            // An existing local file counts as a finished download, so no request is made and the
            // callback is not called.
            if (localFile.exists()) {
                // 如果本地文件已近存在，不执行下载操作，返回下载成功
                isSuccess = true;
            } else {
                // The empty target file is created before the request, so it exists during the
                // download; the finally block deletes it again on failure.
                localFile.createNewFile();
                HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
                httpConn.setRequestMethod("GET");
                httpConn.setDoInput(true);
                // 建立连接
                httpConn.connect();
                if (httpConn.getResponseCode() != HttpStatus.SC_OK) {
                    isSuccess = false;
                } else {
                    // 输入流
                    InputStream inputStream = httpConn.getInputStream();
                    // 创建临时存储文件
                    if (!temp_file.exists()) {
                        temp_file.createNewFile();
                    }
                    // 输出流，写数据到文件
                    outputStream = new FileOutputStream(temp_file);
                    // 定制缓存，一次写多少字节
                    byte[] data = new byte[1024];
                    int i = 0;
                    while ((i = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, i);
                        // downLen is updated and reported under a lock on TApplication.context,
                        // the same monitor any other code synchronizing on that object uses.
                        synchronized (TApplication.context) {
                            downLen += i;
                            // The callback receives the cumulative byte count, not a percentage: a
                            // 2500-byte body might report 1024, 2048, then 2500.
                            callableImp.resultProgress(downLen);
                        }
                    }
                    outputStream.flush();
                    temp_file.renameTo(localFile);
                    // 下载成功
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by the callback, is only printed; isSuccess stays
            // false and the method returns false.
            e.printStackTrace();
        } finally {
            // A failed download leaves no local file behind, so the next call downloads again.
            if (!isSuccess) {
                localFile.delete();
            }
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 检测指定有效性
     *
     * @param _url
     */
    public static boolean checkURL(String _url) {
        boolean is_available = true;
        HttpURLConnection mConnection = null;
        InputStream is = null;
        try {
            // Uses the connection's default method and timeouts; getInputStream sends the request
            // and throws for status codes of 400 and above.
            mConnection = (HttpURLConnection) new URL(_url).openConnection();
            is = mConnection.getInputStream();
            // Available only if the body holds at least one byte, waited for as it arrives; any
            // exception also gives false. No timeout is set here.
            if (is.read() == -1) {
                is_available = false;
            }
        } catch (Exception e) {
            is_available = false;
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (mConnection != null)
                mConnection.disconnect();
        }
        return is_available;
    }
}
