/*
 * A chat contact's data, serializable, whose equality and hash come from the user name alone.
 */
package com.selbetor.doctorvip.easemob;

import java.io.Serializable;

/**
 * A chat contact, stored by UserDao. type: 0 doctor, 1 patient, 2 assistant (seat); gender: 1
 * male, 0 female.
 */
public class User implements Serializable {

	/**
	 * Fixed so serialized User objects keep matching this class.
	 */
	private static final long serialVersionUID = 1L;

	/** 环信账号 */
	private String username;
	private String nick;
	/** 通讯录分组的首字母 */
	private String header;
	private int type;
	private int gender;
	/** 医生给病人的备注 */
	private String docNote;
	/** 头像地址 */
	private String avatar;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getDocNote() {
		return docNote;
	}

	public void setDocNote(String docNote) {
		this.docNote = docNote;
	}

	public String getAvatar() {
		return avatar;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof User)) {
			return false;
		}
		String other = ((User) o).username;
		// Two users are equal when their user names are equal or both null; nick, type and the
		// other fields do not count.
		return username == null ? other == null : username.equals(other);
	}

	@Override
	public int hashCode() {
		// Uses the same field as equals, 0 for a null name, so equal users hash alike as HashMap
		// or HashSet keys.
		return username == null ? 0 : username.hashCode();
	}

	@Override
	public String toString() {
		// Shows the nick, else the user name, and the text "null" when both are null.
		return nick == null ? String.valueOf(username) : nick;
	}
}
