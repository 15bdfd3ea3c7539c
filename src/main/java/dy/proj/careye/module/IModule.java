/*
 * Lifecycle contract for modules: ModuleManager calls onInit on start and onDeinit on teardown.
 */
package dy.proj.careye.module;

public interface IModule {
	public void onInit();
	public void onDeinit();
}
