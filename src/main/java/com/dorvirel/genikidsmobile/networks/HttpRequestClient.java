/*
 * Sends one HTTP request carrying form parameters and returns the response body as UTF-8 text. The
 * caller chooses GET or POST when constructing the object. Each call to excute builds a fresh
 * client, so an instance holds only the URL and the method.
 */
package com.dorvirel.genikidsmobile.networks;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestClient {
	private String url;
	private String method;

	public HttpRequestClient(String url, String method) {
		this.url = url;
		this.method = method;
	}

	public String excute(List<NameValuePair> values) {
		String line = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpUriRequest request;
			// Any method other than GET, null included, is sent as a POST.
			if ("GET".equalsIgnoreCase(method)) {
				String getUrl = url;
				// For GET, the pairs are URL-encoded as UTF-8 and appended after '?'. A null list
				// sends the bare URL.
				if (values != null)
					getUrl += "?" + URLEncodedUtils.format(values, HTTP.UTF_8);
				request = new HttpGet(getUrl);
			} else {
				HttpPost post = new HttpPost(url);
				if (values != null)
					post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				request = post;
			}
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				line = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (Exception e) {
			// Any failure, whether connecting or reading, gives null, the same as a response with
			// no body.
			line = null;
		} finally {
			// the client is made for this one request: its connections close with it
			client.getConnectionManager().shutdown();
		}
		return line;
	}
}
