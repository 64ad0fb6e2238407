/*
 * Evaluates a size expression by recursive descent: parse strips spaces and resets pos, then sum
 * calls product, which calls factor, and each advances pos through text. That nesting gives * and
 * / precedence over + and -. text and pos are instance state, so one instance evaluates one
 * expression at a time.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

/**
 * Works out the arithmetic of a layout size ("8*2+3", "(100-8)/2"): numbers, + - * /, unary
 * minus and parentheses, with the usual precedence.
 */
public class StringCaculate {

    private String text;
    private int pos;

    public Double parse(String expression) {
        text = expression.replace(" ", "");
        pos = 0;
        double value = sum();
        // Text left over after a full sum is an error, e.g. "8)" stops with pos at ')'.
        if (pos != text.length()) {
            throw new IllegalArgumentException("unexpected '" + text.charAt(pos) + "' in " + expression);
        }
        return value;
    }

    private double sum() {
        double value = product();
        // Left-associative, so "8-2-3" is (8-2)-3 = 3.
        while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
            char op = text.charAt(pos++);
            double right = product();
            value = op == '+' ? value + right : value - right;
        }
        return value;
    }

    private double product() {
        double value = factor();
        while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
            char op = text.charAt(pos++);
            double right = factor();
            // Division is on doubles, so dividing by zero gives an infinity rather than throwing.
            value = op == '*' ? value * right : value / right;
        }
        return value;
    }

    private double factor() {
        // A unary minus applies to one factor only, so "-2*3" is (-2)*3 and "--2" is 2.
        if (pos < text.length() && text.charAt(pos) == '-') {
            pos++;
            return -factor();
        }
        if (pos < text.length() && text.charAt(pos) == '(') {
            pos++;
            // For "(100-8)/2", this inner sum gives 92, the ')' is consumed, and product then
            // divides by 2 to give 46.
            double value = sum();
            if (pos >= text.length() || text.charAt(pos) != ')') {
                throw new IllegalArgumentException("missing ')' in " + text);
            }
            pos++;
            return value;
        }
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        // An empty expression or a misplaced operator, such as "8*", fails here.
        if (start == pos) {
            throw new IllegalArgumentException("number expected in " + text);
        }
        return Double.parseDouble(text.substring(start, pos));
    }
}
