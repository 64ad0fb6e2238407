/*
 * Helpers that let Swing document listeners tell input-method composition apart from ordinary
 * edits. They do this by scanning the current call stack and by comparing the committed text
 * length from the component's InputMethodRequests with the full text length.
 */
package com.dordenia.framework.os.im;

import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

/** 输入法工具类 */
public class InputMethodUtils {

  /** 判断这个文本改动是否是从输入法事件来 */
  public static boolean isFromInputMethod() {
    StackTraceElement[] stackTraceElementArray = Thread.currentThread().getStackTrace();
    for (StackTraceElement stackTraceElement : stackTraceElementArray) {
      // Matches a frame with this method name in any class anywhere on the current thread's stack,
      // so the answer is only meaningful when called synchronously during that event's handling.
      if(stackTraceElement.getMethodName().equals("processInputMethodEvent"))
        return true;
    }
    return false;
  }

  /** 判断已提交文本长度是否为0 */
  public static boolean isCommittedTextEmpty(JTextComponent textComponent) {
    return textComponent.getInputMethodRequests().getCommittedTextLength() == 0;
  }

  /**
   * 判断是否还在输入组字中
   *
   * <p>若提交文本长度不等于文本内容长度，证明还未提交，文本可能就是没提交的文本，返回true。
   *
   * <p>若提交文本长度等于文本内容长度且当前事件为删除，返回true。
   */
  public static boolean isCommitting(JTextComponent textComponent, DocumentEvent documentEvent) {
    int commitLength = textComponent.getInputMethodRequests().getCommittedTextLength();
    int textLength = textComponent.getText().length();
    // Example: with 5 characters of text and 3 committed, the result is true because 2 are still
    // composing; with 5 of 5 committed it is false for an insert and true for a removal.
    return commitLength != textLength
        || (commitLength == textLength
            && documentEvent.getType() == DocumentEvent.EventType.REMOVE);
  }
}
