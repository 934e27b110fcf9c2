package request;

/**
 * An ad request an adapter is made for.
 */
public class AdRequest {
}
