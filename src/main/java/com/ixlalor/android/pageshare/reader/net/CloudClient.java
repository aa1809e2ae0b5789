/*
 * Fetches a member's profile from a server rooted at baseUrl. getUserInfo posts the token as a
 * form, parses the reply into a PageInfo and can download a cover image as raw bytes. postForm and
 * downloadBytes each do their HTTP work on a new thread with a fresh DefaultHttpClient, but the
 * calling thread waits on join for up to 15 seconds, so each call blocks its caller. Network
 * failures are logged rather than thrown, leaving an empty body or an empty byte array.
 */
package com.ixlalor.android.pageshare.reader.net;

import android.util.Log;

import com.ixlalor.android.pageshare.reader.entity.PageInfo;
import com.ixlalor.android.pageshare.reader.util.UserInfoParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CloudClient {
    private String baseUrl;

    /**
     * One parser instance serves all calls on this client.
     */
    private UserInfoParser parser = new UserInfoParser();
    public CloudClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Body of the most recent postForm call; empty when the request failed or returned a status
     * other than 200.
     */
    private String lastResponse;

    public PageInfo getUserInfo(String token,boolean downloadCover) {
        Log.d("CloudClient","user info called");
        String url = this.baseUrl+"/index.php?controller=apis&action=getmemberinfo";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tokenkey", token));
        // On timeout or failure content is empty, and the parser decides what that becomes.
        String content = this.postForm(url,params);
        PageInfo info = null;
        try {
            info = parser.parseUserInfo(content);
        }catch (JSONException e){
            Log.i("CloudClient",e.getLocalizedMessage());
            // Malformed JSON gives null instead of an exception.
            return null;
        }

        if(downloadCover && info.getTitle()!=null)
        {
            String coverUrl = this.baseUrl+"/"+info.getTitle();
            info.setCover(this.downloadBytes(coverUrl));
        }

        Log.d("CloudClient","user info returned: "+info.getContent());
        return info;
    }

    private String postForm(final String url, final List<NameValuePair> params) {
        // StringBuffer's methods are synchronized, so the caller reading it after join sees
        // whatever lines the worker appended, even if the 15-second wait ran out mid-read.
        final StringBuffer result = new StringBuffer();

        Thread t = new Thread(){
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                HttpResponse response;
                try {
                    post.setEntity(new UrlEncodedFormEntity(params));
                    response = client.execute(post);
                    if(response.getStatusLine().getStatusCode()==200)
                    {
                        InputStream resStream = response.getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(resStream));
                        String line = null;
                        while((line = reader.readLine())!=null)
                            result.append(line);
                        reader.close();
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    Log.i("CloudClient",e.getLocalizedMessage());
                }
                catch (IOException e) {
                    Log.i("CloudClient",e.getLocalizedMessage());
                }
                finally {
                    // Shutting the connection manager in finally releases the per-call client on
                    // success and on failure.
                    client.getConnectionManager().shutdown();
                }
            }
        };
        t.start();

        try {
            // join returns after 15000 ms even if the request is still running, and the worker
            // keeps going in the background.
            t.join(15000);
        } catch (InterruptedException e) {
            Log.i("CloudClient",e.getLocalizedMessage());
        }

        this.lastResponse = result.toString();
        return this.lastResponse;
    }

    private byte[] downloadBytes(final String url){
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Thread t = new Thread(){
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    if(response.getStatusLine().getStatusCode()==200)
                    {
                        // The whole entity is buffered in memory; a non-200 status leaves the
                        // stream empty.
                        response.getEntity().writeTo(stream);
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    Log.i("CloudClient",e.getLocalizedMessage());
                }
                catch (IOException e) {
                    Log.i("CloudClient",e.getLocalizedMessage());
                }
                finally {
                    client.getConnectionManager().shutdown();
                }
            }
        };
        t.start();

        try {
            t.join(15000);
        } catch (InterruptedException e) {
            Log.i("CloudClient",e.getLocalizedMessage());
        }

        // A timed-out or failed download returns a zero-length array rather than null.
        byte[] bytes = stream.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch only covers the declared
            // IOException.
            stream.close();
        } catch (IOException e) {
            Log.i("CloudClient",e.getLocalizedMessage());
        }
        return bytes;
    }
}
