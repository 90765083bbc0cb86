/*
 * Fills line with the next text line for StrParser and returns its length; a negative value ends
 * input.
 */
package tw.com.lorratix.imosstyle.config;

public interface StrParserInputListener {
  int OnFetchLine(char[] line);
}
