/*
 * Resolves chat user names to User records and uses them to fill avatar images and nickname text
 * views; it also archives a conversation's messages before clearing it. getUserInfo checks the
 * helper's in-memory contact list first, then UserDao, and setUserAvatar and setUserNick build on
 * it. The current-user setters read from the helper's profile manager instead.
 */
package com.selbetor.doctorvip.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.squareup.picasso.Picasso;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.EMMessageDao;
import com.selbetor.doctorvip.dao.UserDao;
import com.selbetor.doctorvip.easemob.DemoHXSDKHelper;
import com.selbetor.doctorvip.easemob.HXSDKHelper;
import com.selbetor.doctorvip.easemob.User;

import java.util.List;

public class UserChatUtils {
	
	/**
	 * 保存聊天信息到数据库，然后清空会话
	 * @param context
	 * @param userName
	 * @param orderId
	 */
	public static void saveChat(Context context, String userName, long orderId) {
		// The copy loop must run before clearConversation, which discards this user's conversation
		// messages; each stored message is tagged with orderId.
		EMConversation conversation = EMChatManager.getInstance().getConversation(userName);
		List<EMMessage> oldMessages = conversation.getAllMessages();
		
		for (EMMessage m: oldMessages)
			EMMessageDao.getInstance().saveMessage(m, orderId);
		EMChatManager.getInstance().clearConversation(userName);
	}
	
	public static User getUserInfo(String username) {
		// Look up the in-memory contact list first, then the database
		User user = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getContactList().get(username);
		// A database hit is saved into the contact list so later lookups stay in memory. A miss on
		// both sources yields a new User holding only the name.
		if(user == null){
			user = UserDao.getIntance().getUser(username);
			if(user == null){
				user = new User(username);
			}else{
				((DemoHXSDKHelper) HXSDKHelper.getInstance()).saveContact(user);
			}
		}
			
		// A missing or empty nick is replaced by the username, so callers get the name as the
		// display text.
		if(user != null && TextUtils.isEmpty(user.getNick())){
			user.setNick(username);
		}
		return user;
	}
	
	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		User user = UserChatUtils.getUserInfo(username);
		// Type 0 gets doctor images and type 1 gets patient images, each chosen by gender 1 versus
		// any other value. Type 2 gets the assistant image. Any other type leaves the view
		// unchanged.
		if (user == null) {
			Picasso.with(context).load(R.drawable.default_avatar)
					.into(imageView);
		} else if (user.getType() == 0) {
			if (user.getGender() == 1) {
				Picasso.with(context).load(R.drawable.male_doctor)
				.into(imageView);
			} else {
				Picasso.with(context).load(R.drawable.female_doctor)
					.into(imageView);
			}
		} else if (user.getType() == 1) {
			if (user.getGender() == 1) {
				Picasso.with(context).load(R.drawable.male_patient)
					.into(imageView);
			} else {
				Picasso.with(context).load(R.drawable.female_patient)
					.into(imageView);
			}
		} else if (user.getType() == 2) {
			Picasso.with(context).load(R.drawable.default_assist_img)
			.into(imageView);
		}
	}
	
	public static void setCurrentUserAvatar(Context context, ImageView imageView) {
		User user = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
    	// A set avatar URL is loaded with the default doctor image as placeholder; without one,
    	// gender picks a built-in doctor image.
    	if (user == null) {
			Picasso.with(context).load(R.drawable.default_doctor_img)
					.into(imageView);
		} else if (user.getAvatar() != null) {
			Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.default_doctor_img)
					.into(imageView);
		} else if (user.getGender() == 1) {
			Picasso.with(context).load(R.drawable.male_doctor)
			.into(imageView);
		} else {
			Picasso.with(context).load(R.drawable.female_doctor)
				.into(imageView);
		}
	}
	
	public static void setUserNick(String username,TextView textView){
		User user = UserChatUtils.getUserInfo(username);
		// An empty nick leaves the text view's current text in place.
		if(user != null && !TextUtils.isEmpty(user.getNick())){
			textView.setText(user.getNick());
		}
	}
	
	public static void setCurrentUserNick(TextView textView){
		User user = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
		// Unlike setUserNick, the nick is passed to setText without an emptiness check.
		if (textView != null && user != null) {
			textView.setText(user.getNick());
		}
	}
}
