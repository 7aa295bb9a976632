/* Stand-in for the phone's JSR-179 location API (compile and test only; the phone brings the real one). */
package javax.microedition.location;

/** No requirements: the stand-in has one provider. */
public class Criteria {
}
