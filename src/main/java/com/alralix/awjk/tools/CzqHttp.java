/*
 * Wraps one Apache DefaultHttpClient for form POSTs, multipart uploads and streamed responses. The
 * client's cookie store keeps every cookie the server sets and sends it back on later requests
 * made through this instance; getCurrentCookie reads those cookies out. charset encodes form and
 * text fields and decodes responses that name no charset. sendRequestRetIO leaves one response
 * open in ioEntity, and release or the next streamed request closes it.
 */
package com.alralix.awjk.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client of the app: form POSTs and multipart uploads. One instance keeps the server's
 * cookies (the PHPSESSID session) and sends them with every later request.
 */
public class CzqHttp {

	/**
	 * The pooling manager lets this one client serve requests from several threads.
	 */
	private DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
	private String charset = "UTF-8";
	/** 流方式请求的响应，release时关闭 */
	private HttpEntity ioEntity;

	/**
	 * Applies to every later request and to every later response that is read.
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * 表单POST，返回响应内容
	 * 
	 * @param url
	 * @param params 表单参数
	 * @param headers 请求头
	 */
	public String sendRequest(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		HttpResponse response = client.execute(formPost(url, params, headers));
		// EntityUtils.toString reads the whole body, which also frees the connection for reuse.
		// charset is used only when the response names no charset.
		return EntityUtils.toString(response.getEntity(), charset);
	}

	/**
	 * multipart上传文本参数和文件，返回响应内容
	 */
	public String uploadFile(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(Charset.forName(charset));
		ContentType text = ContentType.create("text/plain", charset);
		// Both maps must be non-null; pass empty maps when there is nothing to send.
		for (Map.Entry<String, String> e : params.entrySet()) {
			// A null value is sent as an empty field.
			builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(), text);
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			// Each file is sent as binary under its map key, with its own file name.
			builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY, e.getValue().getName());
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		HttpResponse response = client.execute(post);
		return EntityUtils.toString(response.getEntity(), charset);
	}

	/**
	 * 表单POST，返回响应流；用完调用release
	 */
	public InputStream sendRequestRetIO(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		// Closes the stream of any earlier call first, so at most one response stays open.
		release();
		HttpResponse response = client.execute(formPost(url, params, headers));
		ioEntity = response.getEntity();
		return ioEntity.getContent();
	}

	/**
	 * 关闭sendRequestRetIO留下的流
	 */
	public void release() {
		if (ioEntity != null) {
			try {
				// consume reads out whatever is left and closes the stream, which frees the
				// connection.
				EntityUtils.consume(ioEntity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ioEntity = null;
		}
	}

	/**
	 * 当前保存的cookie：名称->值
	 */
	public Map<String, String> getCurrentCookie() {
		Map<String, String> cookies = new HashMap<String, String>();
		for (Cookie c : client.getCookieStore().getCookies()) {
			// Cookies with the same name but a different domain or path overwrite one another, and
			// the last one wins.
			cookies.put(c.getName(), c.getValue());
		}
		return cookies;
	}

	private HttpPost formPost(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		HttpPost post = new HttpPost(url);
		// headers and params must be non-null. The form body is URL-encoded in charset.
		for (Map.Entry<String, String> e : headers.entrySet()) {
			post.addHeader(e.getKey(), e.getValue());
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, charset));
		return post;
	}
}
