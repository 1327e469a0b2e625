/*
 * Sends data messages to Firebase Cloud Messaging (HTTP v1). sendOrderNotification builds a
 * TicketBuilder. sendNotification adds values from the first cafOrderFcm row, wraps the ticket
 * headers in a topic message and passes it through sendMessage to send. send opens its connection
 * with openFcmConnection, which calls getAccessToken for a bearer token. getAccessToken loads the
 * service-account JSON into the static serviceAccountBytes only while that field is null. Failures
 * go to ServerSync.reportException after casting the Context to Activity, so callers must pass an
 * Activity.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;

import biz.taldarel.lib.ServerSync;

import app.entity.view.UiTask;
import app.entity.view.DataRows;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

public abstract class FcmSender
{
	/**
	 * Holds the service-account JSON used to build the credential. It stays null until
	 * loadServiceAccount fills it, and later token requests reuse the same bytes.
	 */
	public static byte[] serviceAccountBytes;
	public static final String[] scopes = {"https://www.googleapis.com/auth/firebase.messaging"};
	// FCM send address; tests point it at a stand-in with -Dfcm.url=...
	public static String fcmUrl = System.getProperty("fcm.url", "https://fcm.googleapis.com/v1/projects/your-project-id/messages:send");
	/**
	 * Builds a credential from the cached JSON, limited to the messaging scope, and refreshes it
	 * on every call, so each request fetches a new token. Any exception is reported and returns an
	 * empty string, which leaves the Authorization header as just "Bearer ".
	 */
	public static String getAccessToken(Context context)
	{
		try
		{
			loadServiceAccount();
			Credential googleCredential=GoogleCredential.fromStream(new ByteArrayInputStream(serviceAccountBytes)).createScoped(Arrays.asList(scopes));
			googleCredential.refreshToken();
			return googleCredential.getAccessToken();
		}
		catch(Exception e)
		{
			ServerSync.reportException((Activity) context, e, "fcm-cannot get access token ");
			return "";
		}
	}
	/**
	 * Calls ReportSetup.registerJsonHandler only when no key is cached; this method does not set
	 * serviceAccountBytes itself.
	 */
	public static void loadKeyIfMissing()
		{
		if(serviceAccountBytes==null)
			{
			ReportSetup.registerJsonHandler();
			}
		}
	public static void loadServiceAccount()
		{
		if(serviceAccountBytes==null)
			{
			// Reads the server scalar named json and converts it with the platform default
			// charset; once the field is set, this method does not reload it.
			serviceAccountBytes=ServerSync.getScalarString("json").getBytes();
			}
		}
	public static HttpURLConnection openFcmConnection(Context context) throws IOException
	{
		HttpURLConnection httpConnection=(HttpURLConnection)(new URL(fcmUrl).openConnection());
		// Fetching the token here means every connection performs a token refresh before the
		// message body is written.
		httpConnection.setRequestProperty("Authorization", "Bearer "+getAccessToken(context));
		httpConnection.setRequestProperty("Content-Type", "application/json; UTF-8");
		return httpConnection;
	}
	/**
	 * Joins the stream's lines with no separators, so a multi-line response comes back as a single
	 * line.
	 */
	public static String readStream(InputStream inputStream)
	{
		StringBuilder builder = new StringBuilder();
		Scanner scanner = new Scanner(inputStream);
		while (scanner.hasNext())
			builder.append(scanner.nextLine());
		return builder.toString();
	}
	/**
	 * The work runs in the UiTask's runInBackground. The ticket is changed in place, so the
	 * caller's TicketBuilder keeps the added headers afterwards. Only IOException is caught and
	 * reported here.
	 */
	public static void sendNotification(final Context context,final TicketBuilder ticket)
		{
		new UiTask(null)
			{
			@Override
			public void runInBackground()
				{
				try
					{
					DataRows dr=ServerSync.getDataStore().findTable("cafOrderFcm");
					if(dr!=null && dr.getCount()>0)
						{
						Bundle bundle=dr.getRow(0);
						// Each non-empty column of the first row becomes a header and overwrites a
						// header with the same key; empty values are skipped so they never blank
						// out existing headers.
						for(String key:bundle.keySet())
							{
							String value=bundle.getString(key,"");
							if(value.equals("")) {continue;}
							// An ack already on the ticket is kept, and the table's ack is stored
							// as the detail nack instead.
							if(key.equals("ack") && !ticket.getHeader(key).equals(""))
								{
								ticket.putDetail("nack",value);
								continue;
								}
							ticket.putHeader(key,value);
							}
						}
					// Comma-separated ids force ack to multiple, even over an ack set above; for
					// example, ids "12,13" gives ack = multiple.
					if(ticket.getHeader("ids").contains(","))
						{
						ticket.putHeader("ack","multiple");
						}
					// Serialized after every putDetail call, so det also carries nack and ent.
					ticket.putHeader("det",ticket.toDetailString());
					com.google.gson.JsonObject androidConfig=new com.google.gson.JsonObject();
					// A ttl of 0s tells FCM to deliver now or drop the message, and the shared
					// collapse key lets a newer refresh replace one still waiting.
					androidConfig.addProperty("ttl","0s");
					androidConfig.addProperty("collapse_key", "refresh");
					com.google.gson.JsonObject message = new com.google.gson.JsonObject();
					// The topic is the cafe key, so every device subscribed to it receives the
					// data map.
					message.addProperty("topic", ServerSync.getCafKey());
					message.add("data", ticket.getHeaderMap());
					message.add("android", androidConfig);
					com.google.gson.JsonObject fcmMessage=new com.google.gson.JsonObject();
					fcmMessage.add("message", message);
					FcmSender.sendMessage(context,fcmMessage);
					}
				catch (IOException e)
					{
					ServerSync.reportException((Activity)context,e,"fcm-cannot send the message ");
					}
				}
			@Override
			public void onSuccess()
				{
				}
			}.execute();
		}
	public static void sendOrderNotification(Context context,String typ, String rid, String ent)
		{
		TicketBuilder ticket=new TicketBuilder().addDeviceInfo(context).putHeader("typ",typ)
				.putHeader("ids",rid).putDetail("ent",ent);
		sendNotification(context,ticket);
		}
	/**
	 * Writes the JSON as UTF-8 bytes and then reads the status. A 200 only prints the body to
	 * standard output; any other status reads the error stream and reports it without throwing. An
	 * IOException from opening or writing propagates to the caller.
	 */
	public static void send(final Context context,final com.google.gson.JsonObject jsonNode) throws IOException
	{
		HttpURLConnection httpConnection=openFcmConnection(context);
		httpConnection.setDoOutput(true);
		DataOutputStream wr=new DataOutputStream(httpConnection.getOutputStream());
		byte[] jsonFinalByte=jsonNode.toString().getBytes("utf-8");
		wr.write(jsonFinalByte, 0, jsonFinalByte.length);
		wr.flush();
		wr.close();
		try{
		int resultCode=httpConnection.getResponseCode();
		if(resultCode==200){
			String response=FcmSender.readStream(httpConnection.getInputStream());
			System.out.println("Message sent to Firebase for delivery, response:");
			System.out.println(response);
		}
		else{
			String response=FcmSender.readStream(httpConnection.getErrorStream());
			Exception e=new Exception("Unable to send message to Firebase \n response: "+response);
			ServerSync.reportException((Activity)context, e, "fcm-" + e.getMessage());
		}
		}
		finally{
			// Reached once the status has been requested, whether the response was read or an
			// exception was thrown.
			httpConnection.disconnect();
		}
	}
	public static void sendMessage(Context context,com.google.gson.JsonObject jsonNode) throws IOException
	{
		send(context,jsonNode);
	}
}
