/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package galvira.com.yomon.pokiraderlive;

public class FMark {
}
