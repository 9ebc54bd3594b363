/*
 * Contract for byte transforms done in place, where decode reverses encode on the same array.
 */
package org.norvator;

public interface Scrambler {

    public void encode(byte[] bytes);
    public void decode(byte[] bytes);

}
