/*
 * OkHttp interceptor that encrypts request bodies and decrypts response bodies. Requests without a
 * body, GET or DELETE requests, and multipart uploads pass through unchanged. Any other body is
 * read as text (URL-decoded first if it is form-encoded), RSA-encrypted through RsaUtils,
 * Base64-encoded and sent as JSON. A non-empty response is stripped of surrounding quotes,
 * Base64-decoded and RSA-decrypted, then replaces the original body.
 */
package tv.huan.cloud.manager;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import tv.huan.cloud.utils.Base64;
import tv.huan.cloud.utils.LogUtils;
import tv.huan.cloud.utils.RsaUtils;

public class EncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        LogUtils.e("EncryptInterceptor :: url = " + originalRequest.url());

        // UTF-8 is the default and is replaced by the charset the body's media type declares, if
        // it declares one.
        Charset charset = Charset.forName("UTF-8");
        RequestBody requestBody = originalRequest.body();
        if (requestBody == null) {
            return chain.proceed(originalRequest);
        }
        try {
            String method = originalRequest.method();
            // The method is lower-cased and trimmed, so any casing of GET or DELETE is forwarded
            // with its body unencrypted.
            method = method.toLowerCase().trim();
            if (method.equals("get") || method.equals("delete")) {
                return chain.proceed(originalRequest);
            } else {
                MediaType mediaType = requestBody.contentType();
                if (mediaType != null) {
                    charset = mediaType.charset(charset);
                    LogUtils.e("charset = " + charset);
                    if (mediaType.type().equalsIgnoreCase("multipart")) {
                        //文件上传
                        return chain.proceed(originalRequest);
                    }
                }
                Buffer buffer = new Buffer();
                // Writing the body into a Buffer is how its bytes are read as text. The string is
                // trimmed at both ends before encryption.
                requestBody.writeTo(buffer);
                String bodyString = buffer.readString(charset).trim();
                // A form body is URL-decoded before encrypting; any other (JSON) is encrypted as
                // written, since decoding would turn its '+' into a space and fail on a lone '%'.
                if (mediaType != null && mediaType.subtype().equalsIgnoreCase("x-www-form-urlencoded")) {
                    bodyString = URLDecoder.decode(bodyString, "utf-8");
                }
                LogUtils.e("原始数据：" + bodyString);

                byte[] encrypt = RsaUtils.encrypt(bodyString.getBytes());
                byte[] base64Encrypt = Base64.getEncoder().encode(encrypt);
                LogUtils.e("加密后的请求数据：" + new String(base64Encrypt));

                // newBuilder keeps the original URL and headers. Only the body changes: it becomes
                // the Base64 ciphertext with a JSON content type.
                Request request = originalRequest.newBuilder().method(originalRequest.method(),
                        RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), base64Encrypt)).build();
                Response response = chain.proceed(request);
                buffer.clear();

                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    // bytes() consumes the response body, so whichever branch follows must return
                    // a response with a newly built body.
                    byte[] data = responseBody.bytes();
                    if(data.length > 0) {
                        String str = new String(data);
                        LogUtils.e("接口响应的原始数据：" + new String(data));
                        // A body of "xyz", including the quotes, becomes xyz through substring(1,
                        // 4) before it is Base64-decoded.
                        if (str.startsWith("\"") && str.endsWith("\"")) {
                            //返回的有双引号，去掉
                            str = str.substring(1, str.length() - 1);
                        }
                        LogUtils.e("截取后的数据：" + str);
                        byte[] bytes = RsaUtils.decrypt(Base64.getDecoder().decode(str.getBytes()));
                        LogUtils.e("解密后的结果数据：" + new String(bytes));
                        MediaType responseMediaType = MediaType.parse("application/json; charset=UTF-8");
                        return response.newBuilder().body(ResponseBody.create(responseMediaType, bytes)).build();
                    }
                    // An empty body is rebuilt with its original content type, since reading it
                    // consumed the stream.
                    return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), data)).build();
                }
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

}
