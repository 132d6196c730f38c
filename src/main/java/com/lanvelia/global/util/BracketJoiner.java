package com.lanvelia.global.util;

/**
 * Joins parts with a separator between a prefix and a suffix, like java.util.StringJoiner.
 */
public class BracketJoiner {
  private final String separator;
  private final String prefix;
  private final String suffix;
  private final StringBuilder parts = new StringBuilder();

  public BracketJoiner(String separator, String prefix, String suffix) {
    this.separator = separator;
    this.prefix = prefix;
    this.suffix = suffix;
  }

  public BracketJoiner add(String part) {
    if (parts.length() > 0) {
      parts.append(separator);
    }
    parts.append(part);
    return this;
  }

  @Override
  public String toString() {
    return prefix + parts + suffix;
  }
}
