// A small stand-in for the Easemob chat SDK, written for this project: the body of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody {
}
