// Stand-in for the Easemob chat SDK class com.easemob.chat.MessageBody (the real SDK can't be had).
package com.easemob.chat;

/**
 * The content of an EMMessage: text or image.
 */
public abstract class MessageBody {
}
