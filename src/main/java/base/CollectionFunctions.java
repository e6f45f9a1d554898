package base;

/** The base of the collection helpers; it declares nothing of its own. */
public class CollectionFunctions {
}
