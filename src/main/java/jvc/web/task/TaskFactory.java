/*
 * Instantiates a class by name through its no-argument constructor and rethrows reflection
 * failures unchecked.
 */
package jvc.web.task;

public class TaskFactory {

	public static Object getInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Task:" + className, e);
		}
	}
}
