/*
 * Builds up to three local group-chat messages for the group an incoming message is addressed to,
 * one each for ECG, blood pressure and blood sugar, and then adds them to that group's
 * conversation. doInBackground looks up the group record by the recipient id and uses its seating
 * account as sender. It reads three count attributes from the message: a count of "0" gives a text
 * notice, and any other count gives an image message holding a chart generated for the group's
 * user. onPostExecute runs afterwards on the UI thread and reads the `to` field that
 * doInBackground set, so the two steps share that state.
 */
package com.selbetor.doctorvip.easemob.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.ImageUtils;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.ImageCache;
import com.selbetor.shared.datamodel.HeartChatGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 为群聊生成本地的心电图、血压、血糖消息
 */

public class DealMessageTask extends AsyncTask<EMMessage,Void,List<EMMessage>> {

	private static final String TAG = "DealMessageTask";

	/**
	 * Sender shown on every generated message, taken from the group's seating account; it stays
	 * null if the group lookup fails.
	 */
	private String from ;
	/**
	 * Recipient group id, set in doInBackground and read again in onPostExecute to pick the
	 * conversation.
	 */
	private String to;
	
	HeartChatGroup hcg;
	/**
	 * Replaced by the message's attribute values before they are compared with "0".
	 */
	String ecgTimes = "";
	String bpTimes = "";
	String bsTimes = "";
	String welcoMsg = "";
	String title = "";
	
	public DealMessageTask(){
		
	}
	
	@Override
	protected List<EMMessage> doInBackground(EMMessage... params) {
		
		// Returned empty when the recipient is empty, no group record matches it, the seating
		// account is empty, or an attribute read throws.
		List<EMMessage> listMsg = new ArrayList<EMMessage>();
		
		// Only the first message passed to execute is used.
		EMMessage emMsg = params[0];
		to = emMsg.getTo();
		
		if(!TextUtils.isEmpty(to)){
			hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(to);
			if(hcg != null){
				from = hcg.getSeatingEase();
				if(!TextUtils.isEmpty(from)){
					try {
						 ecgTimes = emMsg.getStringAttribute("ecgTimes");
						 bpTimes = emMsg.getStringAttribute("bpTimes");
						 bsTimes = emMsg.getStringAttribute("bsTimes");
					} catch (EaseMobException e) {
						e.printStackTrace();
						// At this point nothing has been added yet, so one missing attribute drops
						// all three messages.
						return listMsg;
					}
					
					// Only the exact string "0" counts as no data. Any other value, such as "3",
					// leads to a chart being generated.
					if(ecgTimes.equals("0")){
						EMMessage txtMsg = EMMessage.createSendMessage(Type.TXT);
		        		txtMsg.setChatType(ChatType.GroupChat);
		        		// Marked as received and given the seating account as sender, so the
		        		// message is shown as coming from that account rather than as sent by the
		        		// local user.
		        		txtMsg.direct = Direct.RECEIVE;
		        		TextMessageBody txtBody = new TextMessageBody("暂无已记录的【心电图】数据");
		        		txtMsg.addBody(txtBody);
		        		txtMsg.setReceipt(to);
		        		txtMsg.setAttribute("local_message", true);
		        		txtMsg.setFrom(from);
		        		listMsg.add(txtMsg);
					}else{
						// 生成 心电图
		        		String path = DealCMDMsgUtil.createECGImg(hcg.getUserId());
		        		// If no chart path comes back, this metric gets no message at all, not
		        		// even the text notice.
		        		if(!TextUtils.isEmpty(path)){
		        			EMMessage ecgMsg = EMMessage.createSendMessage(Type.IMAGE);
		                    ecgMsg.setChatType(ChatType.GroupChat);
		                    ecgMsg.direct = Direct.RECEIVE;
		                    
		                    // 设置Bitmap缓存 -- 先生成缩略图
		                    Bitmap image = ImageUtils.decodeScaleImage(path, 160, 160);
		                    ImageCache.getInstance().put(path, image);
		                    ImageMessageBody body = new ImageMessageBody(new File(path));
		                    body.setSendOriginalImage(true);
		                    ecgMsg.addBody(body);
		                    
		                    ecgMsg.setReceipt(to);
		                    ecgMsg.setAttribute("local_message", true);
		                    ecgMsg.setFrom(from);
		                    
		                    listMsg.add(ecgMsg);
		        		}
					}
					
					if(bpTimes.equals("0")){
		        		// 暂无已记录的【血压】数据
		        		EMMessage txtMsg = EMMessage.createSendMessage(Type.TXT);
		        		txtMsg.setChatType(ChatType.GroupChat);
		        		txtMsg.direct = Direct.RECEIVE;
			        	TextMessageBody txtBody = new TextMessageBody("暂无已记录的【血压】数据");
		        		txtMsg.addBody(txtBody);
		        		txtMsg.setReceipt(to);
		        		txtMsg.setAttribute("local_message", true);
		        		txtMsg.setFrom(from);
		        		listMsg.add(txtMsg);
		        	}else{
		        		// 生成 血压图
		        		String pressPath = DealCMDMsgUtil.createPressImg(hcg.getUserId());
		        		// Same steps as the ECG branch, using the blood-pressure chart.
		        		if(!TextUtils.isEmpty(pressPath)){
		        			EMMessage pressMsg = EMMessage.createSendMessage(Type.IMAGE);
							pressMsg.setChatType(ChatType.GroupChat);
							pressMsg.direct = Direct.RECEIVE;
							
							Bitmap image = ImageUtils.decodeScaleImage(pressPath, 160, 160);
			                ImageCache.getInstance().put(pressPath, image);
			                ImageMessageBody body = new ImageMessageBody(new File(pressPath));
							body.setSendOriginalImage(true);
							pressMsg.addBody(body);
							
							pressMsg.setReceipt(to);
							pressMsg.setAttribute("local_message", true);
							pressMsg.setFrom(from);
							
		        			listMsg.add(pressMsg);
		        		}
		        	}
		        	
		        	if(bsTimes.equals("0")){
		        		// 暂无已记录的【血糖】数据
		        		EMMessage txtMsg = EMMessage.createSendMessage(Type.TXT);
		        		txtMsg.setChatType(ChatType.GroupChat);
		        		txtMsg.direct = Direct.RECEIVE;
			        	TextMessageBody txtBody = new TextMessageBody("暂无已记录的【血糖】数据");
		        		txtMsg.addBody(txtBody);
							txtMsg.setAttribute("local_message", true);
							txtMsg.setReceipt(to);
							txtMsg.setFrom(from);
							
							listMsg.add(txtMsg);
		        	}else{
		        		// 生成 血糖图
		        		String sugarPath = DealCMDMsgUtil.createSugarImg(hcg.getUserId());
		        		// Same steps as the ECG branch, using the blood-sugar chart.
		        		if(!TextUtils.isEmpty(sugarPath)){
		        			EMMessage sugarMsg = EMMessage.createSendMessage(Type.IMAGE);
		        			sugarMsg.setChatType(ChatType.GroupChat);
		        			sugarMsg.direct = Direct.RECEIVE;
							
		        			Bitmap image = ImageUtils.decodeScaleImage(sugarPath, 160, 160);
		        			ImageCache.getInstance().put(sugarPath, image);
		        			ImageMessageBody body = new ImageMessageBody(new File(sugarPath));
		        			body.setSendOriginalImage(true);
		        			sugarMsg.addBody(body);
							
		        			sugarMsg.setReceipt(to);
							sugarMsg.setAttribute("local_message", true);
							sugarMsg.setFrom(from);
							
		        			listMsg.add(sugarMsg);
		        		}
		        	}
					
				}
			}
		}
		
		return listMsg;
	}
	
	@Override
	protected void onPostExecute(List<EMMessage> result) {
		super.onPostExecute(result);
		
		// `to` is empty only when doInBackground returned early with an empty list, so this check
		// skips the conversation lookup in that case.
		if(!TextUtils.isEmpty(to)){
			EMConversation conversation = EMChatManager.getInstance().getConversation(to);
			// Messages are appended in the order they were built: ECG, then blood pressure, then
			// blood sugar.
			for(int i=0;i<result.size();i++){
				conversation.addMessage(result.get(i));
			}
			// Signals BaseNotifyObserver with a fixed string once the messages are in the
			// conversation.
			BaseNotifyObserver.getInstance().setAppUserInfoString("observer_string");
		};
		
	}

	/**
	 * Logs whether a generated image was sent; progress callbacks are ignored.
	 */
	EMCallBack emCallBack = new EMCallBack() {
		@Override
		public void onSuccess() {
			Log.e(TAG, "生成的图片发送成功！");
		}
		
		@Override
		public void onProgress(int arg0, String arg1) {
		}
		
		@Override
		public void onError(int code, String message) {
			Log.e(TAG, "生成的图片发送失败，原因："+message);
		}
	};
	
}
