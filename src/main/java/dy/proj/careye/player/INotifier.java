/*
 * Callback that receives an event code and one integer argument; TrafficLaneService implements it
 * and reacts to event 1.
 */
package dy.proj.careye.player;

public interface INotifier {
	public void onNotify(int event, int args);
}
