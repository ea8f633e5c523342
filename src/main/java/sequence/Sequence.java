/*
 * Minimal sequence contract: a raw Iterator, so elements come out as Object.
 */
package sequence;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}
