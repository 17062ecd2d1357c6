/*
 * A failed kotlin.Result is boxed as a Result.Failure that holds the exception; a successful one
 * is the value itself.
 */
package result;

/**
 * Reads a kotlin.Result as it arrives boxed in an Object.
 */
public abstract class Result {
	
	/**
	 * The exception of a failed result, or null when value is a plain value.
	 */
	public static Throwable exceptionOf(Object value) {
		return value instanceof kotlin.Result.Failure
				? ((kotlin.Result.Failure) value).exception : null;
	}
	
}
