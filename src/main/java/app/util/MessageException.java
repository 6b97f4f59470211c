/*
 * Checked exception whose message is taken as is or built with TextUtils2.substitute from one
 * parameter.
 */
package app.util;

public class MessageException extends Exception {

  public MessageException(String unformattedMessage,String parameter) {
    super(TextUtils2.substitute(unformattedMessage,new String[] {parameter}));

  }

  public MessageException(String unformattedMessage) {
    super(unformattedMessage);
  }
}
