/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package com.dorviza.exceptiones;

public class ErrorTmr extends Exception {

public ErrorTmr(String msg) {
    super(msg);
}

}
