/*
 * Builds request URLs from the saved "ip" preference and runs HTTP GET requests, each on a new
 * background thread, reporting the outcome through postCallBack. getPostUnDecrypt hands back the
 * response body as it is. getPost decodes the body from Base64, then DES-decrypts it with a key
 * derived from a password. In both, status 200 leads to responseSuccess, any other status to
 * responseError(500), and any exception to responseError(1001). Callbacks run on the worker
 * thread. getInetAddress resolves a host name in the background and saves the result under
 * "p2pIp".
 */
package com.xc.hdscreen.net;

import android.util.Base64;

import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.MD5Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpInferaceFactory {
	
	/**
	 * 获取ip地址
	 * @param domain
	 */
	public static void getInetAddress(final String domain)
	{
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				String IPAddress = "";
				InetAddress inetAddress;
				try
				{
					// A literal IP address is returned as is; a host name needs a DNS lookup,
					// which is why this runs off the calling thread.
					inetAddress = InetAddress.getByName(domain);
					IPAddress = inetAddress.getHostAddress();
				}
				catch (UnknownHostException e)
				{
					e.printStackTrace();
					// If the lookup fails, the raw domain string is stored instead, so "p2pIp" is
					// always written.
					IPAddress = domain;
				}
				
				// This runs on the worker thread, so readers of "p2pIp" may see the old value
				// until this line has run.
				SystemConstants.application.savePreference("p2pIp", IPAddress);
			}
		
		}).start();
		
	}
	
	
	/**
	 * 封装url连接
	 * @param url
	 * @param map
	 * @return
	 */
	public static String bulidUrl(String url,Map<String,String> map)
	{
		String pramsurl = null;
		if (map != null)
		{
			Set<Map.Entry<String, String>> set = map.entrySet();
			Iterator<Map.Entry<String, String>> iterator = set.iterator();
			int count = 0;
			// The base is the stored "ip" preference joined directly to url, with no separator
			// added.
			StringBuffer sb = new StringBuffer(SystemConstants.application.getPreference("ip")+url);
			
			while (iterator.hasNext())
			{
				Map.Entry<String, String> entry = iterator.next();
				
				// Both branches append "&key=value", so for url "/a?x=1" and map {k=v} the result
				// is ip + "/a?x=1&k=v". Keys and values go in unencoded, in the map's iteration
				// order.
				if (count == 0)
				{
					sb.append("&").append(entry.getKey()).append("=")
							.append(entry.getValue());
				} else
				{
					sb.append("&").append(entry.getKey()).append("=")
							.append(entry.getValue());
				}
				count++;
			}
			pramsurl = sb.toString();
			
		}else {
			pramsurl = SystemConstants.application.getPreference("ip")+url;
		}
		
		return pramsurl;
	} 
	
	/**
	 * 执行get请求，返回未解密的数据
	 * @param url
	 * @param map
	 * @param callBack
	 */
	
	public static void getPostUnDecrypt(String url,Map<String,String> map,final postCallBack callBack)
	{
		final String URL = bulidUrl(url, map);
		System.out.println("URL:"+URL);
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				
				HttpClient client = new DefaultHttpClient();
				try
				{
					HttpGet http = new HttpGet(URL);
					// Only the connect timeout is set to 5000 ms; reading the response has no
					// timeout set here.
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
					
					HttpResponse response = client.execute(http);
					DebugUtil.d("--responseCode--", response.getStatusLine().getStatusCode()+"");
					if(response.getStatusLine().getStatusCode()==200)
					{
						String result = EntityUtils.toString(response.getEntity(),"UTF-8");
						DebugUtil.d("--decryptDate--", result);

						callBack.responseSuccess(result);
						
					}else {

						// Any non-200 status is reported as 500, whatever the server actually
						// sent.
						callBack.responseError(500);
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
					callBack.responseError(1001);
				} finally
				{
					// A new client is made per request and shut down here on every path, releasing
					// its connections.
					client.getConnectionManager().shutdown();
				}
				
				
			}


			
			
		}).start();
		
		
	}
	
	
	/**
	 * 执行get请求，并用密码解密返回的数据
	 */
	public static void getPost(final String url,Map<String,String> map,final String passWord,final postCallBack callBack)
	{
		final String URL = bulidUrl(url, map);
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				
				HttpClient client = new DefaultHttpClient();
				try
				{
					HttpGet http = new HttpGet(URL);
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
					HttpResponse response = client.execute(http);
					DebugUtil.d("--responseCode--", response.getStatusLine().getStatusCode()+"");
					if(response.getStatusLine().getStatusCode()==200)
					{
						String result = EntityUtils.toString(response.getEntity(),"UTF-8");
						// A body of exactly "800" is reported as error code 800 instead of being
						// decoded.
						if(result.equals("800"))
						{
							callBack.responseError(800);
						}else {
							// Decode or decrypt failures throw and end in the catch below, giving
							// error 1001.
							byte[] encryptData = Base64.decode(result, Base64.NO_PADDING | Base64.NO_WRAP);
							// The DES key string comes from MD5Util.getMD5Encoding applied to
							// passWord.
							String datas = DESUtil.decryptDES(encryptData, MD5Util.getMD5Encoding(passWord));
							
							String finalDate = new String(datas);
							DebugUtil.d("--decryptDate--", finalDate);

							callBack.responseSuccess(finalDate);
						}
					}else {

						callBack.responseError(500);
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
					callBack.responseError(1001);
				} finally
				{
					client.getConnectionManager().shutdown();
				}
				
				
			}


			
			
		}).start();
		
		
	}
	
	/**
	 * Implementations are called on a background thread, so UI work must be posted to the main
	 * thread. Error codes are 500 (non-200 status), 800 (server body "800", getPost only) and 1001
	 * (exception).
	 */
	public interface postCallBack
	{
		
		public void responseSuccess(String response);
		
		public void responseError(int erroCode);
		
	}

}
