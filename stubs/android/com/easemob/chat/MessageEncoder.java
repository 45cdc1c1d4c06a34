// Stand-in for the Easemob chat SDK class com.easemob.chat.MessageEncoder (the real SDK can't be had).
package com.easemob.chat;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes a message as JSON and reads it back:
 * {"msg_id","timestamp","from","to","chat_type","type","bodies":[{...}],"ext":{...}}
 * and, with local state, also "direct","status","unread","acked","delivered" and the local path
 * of an image.
 */
public class MessageEncoder {

	private static final String TAG = "MessageEncoder";

	private MessageEncoder() {
	}

	/**
	 * @param withLocalState also write what only this device knows: direction, status, read and
	 *            delivery flags, the local file of an image
	 */
	public static String getJSONMsg(EMMessage message, boolean withLocalState) {
		try {
			JSONObject json = new JSONObject();
			json.put("msg_id", message.getMsgId());
			json.put("timestamp", message.getMsgTime());
			json.put("from", message.getFrom());
			json.put("to", message.getTo());
			json.put("chat_type", message.getChatType().name());
			json.put("type", message.getType().name());
			JSONArray bodies = new JSONArray();
			MessageBody body = message.getBody();
			if (body instanceof TextMessageBody) {
				JSONObject b = new JSONObject();
				b.put("type", "txt");
				b.put("msg", ((TextMessageBody) body).getMessage());
				bodies.put(b);
			} else if (body instanceof ImageMessageBody) {
				ImageMessageBody image = (ImageMessageBody) body;
				JSONObject b = new JSONObject();
				b.put("type", "img");
				b.put("filename", image.getFileName());
				b.put("url", image.getRemoteUrl());
				b.put("thumb", image.getThumbnailUrl());
				b.put("send_original", image.isSendOriginalImage());
				if (withLocalState) {
					b.put("local_url", image.getLocalUrl());
				}
				bodies.put(b);
			}
			json.put("bodies", bodies);
			JSONObject ext = new JSONObject();
			for (Map.Entry<String, Object> e : message.attributes().entrySet()) {
				ext.put(e.getKey(), e.getValue());
			}
			json.put("ext", ext);
			if (withLocalState) {
				json.put("direct", message.direct.name());
				json.put("status", message.status.name());
				json.put("unread", message.isUnread());
				json.put("acked", message.isAcked);
				json.put("delivered", message.isDelivered);
			}
			return json.toString();
		} catch (JSONException e) {
			Log.e(TAG, "cannot encode message " + message.getMsgId(), e);
			return null;
		}
	}

	/** The message written by getJSONMsg, or null when the text is not such JSON. */
	public static EMMessage getMsgFromJson(String jsonText) {
		try {
			JSONObject json = new JSONObject(jsonText);
			EMMessage.Type type = EMMessage.Type.valueOf(json.getString("type"));
			EMMessage.Direct direct = EMMessage.Direct.valueOf(json.optString("direct",
					EMMessage.Direct.RECEIVE.name()));
			EMMessage message = new EMMessage(type, direct);
			message.setMsgId(json.optString("msg_id", message.getMsgId()));
			message.setMsgTime(json.optLong("timestamp", message.getMsgTime()));
			message.setFrom(json.isNull("from") ? null : json.getString("from"));
			message.setTo(json.isNull("to") ? null : json.getString("to"));
			message.setChatType(EMMessage.ChatType.valueOf(json.optString("chat_type",
					EMMessage.ChatType.Chat.name())));
			if (json.has("status")) {
				message.status = EMMessage.Status.valueOf(json.getString("status"));
			}
			message.setUnread(json.optBoolean("unread", direct == EMMessage.Direct.RECEIVE));
			message.isAcked = json.optBoolean("acked", false);
			message.isDelivered = json.optBoolean("delivered", false);
			JSONArray bodies = json.optJSONArray("bodies");
			if (bodies != null && bodies.length() > 0) {
				JSONObject b = bodies.getJSONObject(0);
				String bodyType = b.getString("type");
				if ("txt".equals(bodyType)) {
					message.addBody(new TextMessageBody(b.isNull("msg") ? null : b.getString("msg")));
				} else if ("img".equals(bodyType)) {
					ImageMessageBody image = new ImageMessageBody();
					image.setFileName(optText(b, "filename"));
					image.setRemoteUrl(optText(b, "url"));
					image.setThumbnailUrl(optText(b, "thumb"));
					image.setLocalUrl(optText(b, "local_url"));
					image.setSendOriginalImage(b.optBoolean("send_original", false));
					message.addBody(image);
				}
			}
			JSONObject ext = json.optJSONObject("ext");
			if (ext != null) {
				Iterator<String> keys = ext.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = ext.get(key);
					if (value instanceof Boolean) {
						message.setAttribute(key, ((Boolean) value).booleanValue());
					} else if (value instanceof Integer) {
						message.setAttribute(key, ((Integer) value).intValue());
					} else if (value != JSONObject.NULL) {
						message.setAttribute(key, String.valueOf(value));
					}
				}
			}
			return message;
		} catch (JSONException e) {
			Log.e(TAG, "cannot decode message " + jsonText, e);
			return null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "cannot decode message " + jsonText, e);
			return null;
		}
	}

	private static String optText(JSONObject json, String name) {
		return json.isNull(name) ? null : json.optString(name);
	}
}
