/*
 * Callback contract for a run's lifecycle (start, pause, resume, stop, reset, refresh, destroy)
 * and for each entry being added, removed, started, finished, failed or updated.
 */
package unnamed;

public interface ExecutionCallback {

	
	public void onStart();
	
	public void onEntryAdded(GenericEntry<?, ?> entry);

	public void onEntryRemoved(GenericEntry<?, ?> entry);

	public void onEntryStarted(Entry entry);

	public void onEntryFinished(Entry entry);
	
	public void onEntryFailed(Entry entry);
	
	public void onEntryUpdated(Entry entry);
	
	public void onReset();
	
	public void onStop();
	public void onPause();
	
	public void onResume();
	
	public void onDestroy();
	public void onRefresh();

}
