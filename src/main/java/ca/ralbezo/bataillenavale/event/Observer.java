/*
 * Callback that receives a named event and its value, as sent by Observable.notifyObserver.
 */
package ca.ralbezo.bataillenavale.event;

public interface Observer {
  void update(String eventName, Object value);
}
