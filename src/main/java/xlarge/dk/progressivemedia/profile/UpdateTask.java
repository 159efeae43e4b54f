package xlarge.dk.progressivemedia.profile;

import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

//--------------------------------------------------------------------------------------------
/**
 * Task which sets a new value on a setting and forwards it to the bound providers.
 *
 */
public final class UpdateTask implements TaskBody  {

	Binding bindings[];
	Setting setting;
	long newValue;

	//-----------------------------------------------------------------------------------
	/**
	 * Constructor which takes the bindings, the setting and its new value.
	 * 
	 * @param bindings bindings whose providers receive the update
	 * @param setting main setting used for local state updates
	 * @param newValue new value for the setting 
	 */
	public UpdateTask (
		final Binding[] bindings, final Setting setting, final long newValue)  {
		
		this.setting = setting;
		this.newValue = newValue;
		// The array is kept by reference, so bindings added later are not seen unless the array
		// itself changes.
		this.bindings = bindings;
	}
	
	//-----------------------------------------------------------------------------------
	@Override
	public final void execute (final PendingRequest task)  {
		
		boolean bad_value;
		Setting setting = this.setting;
		// A setting that was never dirty accepts any first value, even one below or above its
		// default.
		long val = newValue;

		// A dirty setting of type 0 rejects lower values, one of type 1 rejects higher values.
		
		if (setting.dirty == false)
			bad_value = false;
		else
		switch (setting.type)
		{
		case 0 :
			bad_value = val < setting.value;
			break;
		
		case 1 :
			bad_value = val > setting.value;
			break;
		
		default :
			bad_value = false;
		}
		
		// A rejected value still finishes the task, so the waiting request completes without a
		// change or a save.
		if (bad_value)
			task.succeed();
		else
		{
			// The local value changes before any provider is told, so a later failure in
			// createTask leaves the new value in place.
			this.setting.value = newValue;
			this.setting.dirty = true;
			
			// Requests are all created and prepared before any is posted, and the array keeps each
			// request at its binding's index.
			final PendingRequest[] tasks = new PendingRequest[bindings.length];

			// create requests for bindings that have a provider and are signed in

			for (int i = 0 ; i < bindings.length ; ++i)
				if ((bindings[i].provider != null) && bindings[i].credentials.isSignedIn())  {
					// Each binding must have non-null credentials, even though the provider may be
					// null.
					tasks[i] = bindings[i].provider.createTask();
					tasks[i].submit();
				}

			// post the created requests

			for (int i = 0 ; i < bindings.length ; ++i)
				if (tasks[i] != null)
					tasks[i].awaitCompletion();

			// save the profiles
			
			xlarge.dk.progressivemedia.profile.ProfileManager.save();
			// Save runs before finish, so the file is written before the requester sees
			// completion.
			task.succeed();
		}
	}
}
