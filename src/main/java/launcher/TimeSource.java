/*
 * Clock abstraction that returns a current reading and names its unit.
 */
package launcher;

interface TimeSource {
    long now();

    String getUnit();
}
