/*
 * Process-wide singleton that owns the module list. init builds a fresh list holding one
 * TrafficLaneModule and calls onInit on it, and deinit calls onDeinit on a reversed copy, then
 * empties the list. The flag guards init, which throws on a second call, and deinit, which does
 * nothing unless init ran. addModule and removeModule change the list at any time without checking
 * it.
 */
package dy.proj.careye.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 功能管理类，包括添加移除功能，逆序删除
 */
public class ModuleManager {
	private static ModuleManager instance = null;
	private boolean misInit = false;
	
	private ModuleManager() {
	}
	
	private ArrayList<IModule> mModuleList = new ArrayList<IModule>();

	public void init() {
		if (true == misInit) {
			throw new IllegalStateException("init");
		}
		
		// Replacing the list drops any modules added before init, and those modules never get
		// onDeinit.
		mModuleList = new ArrayList<IModule>();
		mModuleList.add(new TrafficLaneModule());
		for(IModule mod : mModuleList){
			mod.onInit();
		}
		misInit = true;
	}
	
	public void deinit(){
		
		if(misInit){
			// Works on a reversed clone so the last-added module is torn down first. For example,
			// added A then B gives B, then A.
			@SuppressWarnings("unchecked")
			ArrayList<IModule> unInitList = (ArrayList<IModule>)mModuleList.clone();		
			Collections.reverse(unInitList);
			for(IModule mod : unInitList){
				mod.onDeinit();
			}
			mModuleList.clear();
			misInit = false;
		
		}else{
			return;
		}	
	}
	public IModule getModule(Class<?> c){
		Iterator<IModule> iterator = mModuleList.iterator();
		while(iterator.hasNext()){
			IModule m = iterator.next();
			// Matches only the exact runtime class, so a subclass of c does not match. A missing
			// module throws instead of returning null.
			if(m.getClass().equals(c)){
				return m;
			}
		}
		throw new IllegalArgumentException(c.getName());
	}
	public boolean isInit(){
		return misInit;
	}
	
	public synchronized static ModuleManager getInstance() {
		if (instance == null) {
			instance = new ModuleManager();
		}
		return instance;
	}
	
	public void addModule(IModule module){
		// The contains check keeps one entry per module, but onInit still runs on every call, even
		// for a module already listed.
		if(!mModuleList.contains(module)){
			mModuleList.add(module);
		}
		module.onInit();
	}
	
	public void removeModule(IModule module){
		// onDeinit runs even when the module was never in the list.
		module.onDeinit();
		if(mModuleList.contains(module)){
			mModuleList.remove(module);
		}
	}
	
}
