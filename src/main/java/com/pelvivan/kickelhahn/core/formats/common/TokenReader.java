package com.pelvivan.kickelhahn.core.formats.common;

import java.io.File;
import java.io.IOException;
import java.util.Stack;
import java.util.StringTokenizer;

public class TokenReader extends LineReader {

  private String delimiters = new String();
  private Stack tokens = new Stack();
  private String pending = new String();
  private String statement = new String();

  public TokenReader(File file) throws IOException {
    super(file);
  }

  /**
   * Reads more lines until at least one token is ready; null means end of file. The comment
   * collects text from every line read for this token.
   */
  public final String nextToken() throws IOException {
    statement = new String();
    while (tokens.empty()) {
      readContentLine();
      if (isEof()) {
        return null;
      } else {
        statement += super.getComment();
        appendLine(getLine());
      }
    }
    // Tokens are kept in line order, so the oldest one is handed out first.
    return (String) tokens.remove(0);
  }

  public final void setDelimiters(String delimiters) {
    this.delimiters = delimiters;
  }

  /**
   * True only when no unterminated text is carried over from earlier lines.
   */
  public final boolean atStatementBoundary() {
    if (pending.length() == 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final String getComment() {
    return statement;
  }

  protected final String getPending() {
    return pending;
  }

  // Tokenizes the pending text; an unterminated last token is kept for the next line.
  private void appendLine(String line) {
    // A space keeps the words of a command split over lines apart.
    pending += " " + line;
    StringTokenizer st = new StringTokenizer(pending, delimiters);
    while (st.hasMoreElements()) {
      tokens.push(st.nextToken().trim());
    }
    // With no trailing semicolon the last token is removed again and kept in pending; a line with
    // no tokens at all makes the pop throw.
    pending = pending.endsWith(";") ? "" : (String) tokens.pop();
  }
}
