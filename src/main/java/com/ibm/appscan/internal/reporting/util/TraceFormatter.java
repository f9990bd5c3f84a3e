package com.ibm.appscan.internal.reporting.util;

import com.ibm.appscan.common.utils.NumberUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats the trace of a site Variable.
 *
 */
public class TraceFormatter {
    
    // Variable assignment: "<name> = <value>"
    private static final Pattern VAR_ASSIGN = Pattern.compile("^(\\S+ = )(.*)$");
    
    // Characters that are not delimiters; use inverse in isDelimiter().
    private static final Pattern NON_DELIMITERS = Pattern.compile("[ ._a-zA-Z0-9$]");

    private static final char ESCAPE = '\\';
    private static final char S_QUOTE = '\'';
    private static final char D_QUOTE = '"';
    private static final char DOT = '.';
    private static final char BRACKET = '(';
    private static final char COMMA = ',';
    private static final char SPACE = ' ';
    private static final String TEMP = "Temp@";
    private static final String DOT_DELIM = " . ";
    private static final String NEW = "new ";
    private static final String BRACKETS = "()";
    
    private StringBuffer m_buffer = new StringBuffer();
    
    private String m_line;
    
    private int m_pos = 0;
    
    private boolean m_escaped = false;
    /**
     * A null value means the position is outside quotes; otherwise it holds the quote character
     * that will close the current quote.
     */
    private Character m_currentQuote = null; // not in quotes at start
    
    public TraceFormatter(String line) {
        // Keep the assigned variable unless it is a temporary (Temp@) one.
        Matcher matcher = VAR_ASSIGN.matcher(line);
        // Only exactly " = " after a run of non-spaces counts as an assignment; "a=b" is formatted
        // as a whole.
        if (matcher.matches()) {
            String variable = matcher.group(1);
            // Group 1 includes " = ", so "x = foo" keeps "x = " as it is.
            if (!variable.startsWith(TEMP))
                m_buffer.append(variable); // with equal sign and space
            m_line = matcher.group(2);
        } else {
            m_line = line;
        }
    }

    private Character processInQuoteCharacter(char c) {
        
        if (c == ESCAPE) {
            // Two backslashes cancel out, so in "a\\" the quote after them still closes the
            // string.
            m_escaped = !m_escaped; // "\\" is valid escape for self
        }
        else if (c == m_currentQuote && (!m_escaped)) {
            m_currentQuote = null;
            return c;
        }
        else {
            m_escaped = false;
        }
        
        return null;
    }

    private boolean isQuote(char c) {
        return (c == S_QUOTE || c == D_QUOTE);
    }
    
    private boolean matchString(int index,
                                final String pattern) {
        // For the first character, index - 1 is -1, which can never match " . ".
        if (index < 0) {
            return false;
        }
        // Need to check string starts exactly at index.
        return (m_line.indexOf(pattern, index) == index);
    }
    
    private boolean isDelimiter(char c) {
        Matcher matcher = NON_DELIMITERS.matcher(Character.toString(c));
        return !matcher.matches();
    }
    
    private Character processCharacter(int index) {
        char c = m_line.charAt(index);
        if (m_currentQuote != null) {
            return processInQuoteCharacter(c);
        }
        else if (isQuote(c)) {
            m_currentQuote = c; // start in quote on quote character
            return c; // add the quote character (like ,)
        }
        else if ((c == DOT && (matchString(index - 1, DOT_DELIM))) || (isDelimiter(c))) {
            return c;
        }
        return null;
    }
    
    /* Numeric values are kept as they are.  Otherwise everything up to the last dot
     * is removed, and constructors not followed by "(" get "()" appended.
     */
    private String shorten(String var,
                           char delim) {
        if (!NumberUtil.isNumeric(var)) {
            boolean isNew = var.startsWith(NEW);
            if (isNew) {
                m_buffer.append(NEW); // add space for printing
                // The 4 characters removed are "new ", which was already written to the buffer.
                var = var.substring(4);
            }
            int lastDot = var.lastIndexOf(DOT);
            // If there is no dot, lastIndexOf gives -1 and the whole value is kept: "a.b.C" gives
            // "C".
            var = var.substring(lastDot + 1);
            // "new a.B" before "(" gives "new B(", and before "," it gives "new B(),".
            if (isNew && delim != BRACKET) {
                var += BRACKETS; // constructor
            }
        }
        return var;
    }
    
    /**
     * This is the heart of the formatter.  It adds the variable to the formatted
     * trace.  Constructors (starting with "new") not followed by "(" are
     * represented using "()".  Note that COMMA and SPACE chars are treated
     * specially: spaces are dropped and a comma is followed by a space.
     */
    private void appendSegment(int index,
                               char nextChar) {
        String var = m_line.substring(m_pos, index);
        // The quote is cleared before a closing quote reaches here and set before an opening one
        // does, so this is true only at a closing quote; the text before an opening quote is still
        // shortened.
        boolean startsInQuote = ((nextChar == S_QUOTE || nextChar == D_QUOTE) && m_currentQuote == null);
        if (!startsInQuote) {
            // Quoted string contents are kept unchanged; anything else is shortened.
            var = shorten(var.trim(), nextChar);
        }
        m_buffer.append(var);
        // Space delimiters are dropped, which is also why the end of the line is passed as a
        // space.
        if (nextChar != SPACE) {
            m_buffer.append(nextChar);
        }
        // A comma is always followed by a single space.
        if (nextChar == COMMA) {
            m_buffer.append(SPACE);
        }
        // The next segment starts after the delimiter.
        m_pos = index + 1;
    }

    /**
     * Format the trace.
     */
    public void format() {
        for (int i = 0; i < m_line.length(); i++) {
            Character c = processCharacter(i);
            if (c != null) {
                appendSegment(i, c);
            }
        }
        // Format the final variable (where end of string counts as a delimeter). 
        appendSegment(m_line.length(), SPACE);
    }

    /**
     * The formatted trace.
     * @return The formatted contents of the trace.
     */
    public String getFormatted() {
        return m_buffer.toString();
    }

}
