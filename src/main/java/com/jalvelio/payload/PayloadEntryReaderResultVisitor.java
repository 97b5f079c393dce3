/*
 * Declares no methods; payload entry reader results accept it as their visitor.
 */
package com.jalvelio.payload;

public interface PayloadEntryReaderResultVisitor {
}
