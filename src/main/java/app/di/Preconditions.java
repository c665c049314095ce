/*
 * Guard helpers that throw on null. The two null checks hand back their argument unchanged, so a
 * call can wrap an expression. checkInjected returns nothing and throws IllegalStateException
 * naming the class.
 */
package app.di;

public final class Preconditions {
  
  public static <T> T checkNotNull(T reference) {
	    if (reference == null) {
	      throw new NullPointerException();
	    }
	    return reference;
	  }
  
  public static <T> T checkNotNullWithMessage(T reference, String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }
  
  public static<T>  void checkInjected(T object, Class<T> clazz){
    if(object == null){
     throw new IllegalStateException(clazz.getCanonicalName()+" must be set");
    }
  }
  
}
