/*
 * Lets the player edit the profile passed in the launching Intent under "currentPlayer": an avatar
 * chosen from a spinner, a name typed in a text field and a level set with a rating bar. Each
 * change is written both to that Player object and to the "MyPrefsFile" preferences, under the
 * keys "avatarId", "username" and "level". The back button opens the menu action and closes this
 * screen.
 */
package ca.ralbezo.bataillenavale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import ca.ralbezo.bataillenavale.entity.Player;

import java.util.Hashtable;

public class SettingActivity extends Activity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {
	
	
	// Watches the username field: every change of its text, typed with keys or a soft keyboard,
	// saves the whole text again.
	private final TextWatcher modificationListener = new TextWatcher(){
		// Reads the field itself rather than the Editable argument, so the whole current text is
		// saved, not just the change.
		public void afterTextChanged(Editable s) {
			// Let's record it
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("username", usernameInput.getText().toString());

			// Commit the edits!
			editor.commit();
			currentPlayer.setName(usernameInput.getText().toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	private ImageView avatarInput;
	private Player currentPlayer;
	private EditText usernameInput;
	private RatingBar levelInput;
	public String[] avatarLabel;
	public int[] avatarId;
	public Hashtable<String, Integer> listAvatars;
	public Button backButton;
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any other view id is ignored.
		if(v.getId() == R.id.buttonback)
		{
			Intent openMenuActivity = new Intent("android.intent.action.MENU");
			startActivity(openMenuActivity);
			finish();
		}
		
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		Spinner spinner = (Spinner) findViewById(R.id.avatarSelect);
		avatarInput = (ImageView) findViewById(R.id.avatarInput);
		usernameInput = (EditText) findViewById(R.id.usernameInput);
		levelInput = (RatingBar) findViewById(R.id.levelinput);
		backButton = (Button) findViewById(R.id.buttonback);
		backButton.setOnClickListener(this);
		
		currentPlayer = (Player) getIntent().getExtras().getSerializable("currentPlayer");

		// Stays 0, the first pirate, when the player's avatar id matches none of the five
		// drawables.
		int currentSelectItem = 0;
		// The avatars choices
		avatarLabel = new String[5];
		avatarId = new int[5];
		
		avatarLabel[0]="Pirate 1";
		avatarId[0]=R.drawable.pirate1;
		avatarLabel[1]="Pirate 2";
		avatarId[1]=R.drawable.pirate2;
		avatarLabel[2]="Pirate 3";
		avatarId[2]=R.drawable.pirate3;
		avatarLabel[3]="Pirate 4";
		avatarId[3]=R.drawable.pirate4;
		avatarLabel[4]="Pirate 5";
		avatarId[4]=R.drawable.pirate5;


		listAvatars= new Hashtable<String, Integer>();
		
		
		// Maps each label to its drawable and finds the player's current avatar; for example, a
		// player holding R.drawable.pirate3 gives currentSelectItem 2.
		for (int i=0;i<avatarLabel.length;i++)
		{
			listAvatars.put(avatarLabel[i], avatarId[i]);
			if (currentPlayer.getAvatarId()==avatarId[i])
				currentSelectItem=i;		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, avatarLabel);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The listener is attached before the selection is set, so choosing the saved item also
		// goes through it.
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener(avatarInput, listAvatars));
		spinner.setSelection(currentSelectItem);
		
		avatarInput.setImageResource(currentPlayer.getAvatarId());
		usernameInput.setText((currentPlayer.getName()));
		// The watcher is added after setText, so loading the stored name does not save it again.
		usernameInput.addTextChangedListener(modificationListener);
		// Registered before setRating below, so applying the player's level also runs
		// onRatingChanged with fromUser false.
		levelInput.setOnRatingBarChangeListener(this);
		
		
		// With whole steps and four stars, the rating can only be 0, 1, 2, 3 or 4.
		levelInput.setStepSize(1F);
		levelInput.setNumStars(4);
		levelInput.setRating(Float.valueOf(currentPlayer.getLevel()));
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Get the number of star
		levelInput.getNumStars();

		// Get a reader to saved context
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();

		// If the level is not set to 0
		if(Float.valueOf(levelInput.getRating()).intValue() > 0){
			// Put the new level in saved context
			editor.putInt("level", Float.valueOf(levelInput.getRating()).intValue());
			currentPlayer.setLevel(Float.valueOf(levelInput.getRating()).intValue());
			// Commit the modification
			editor.commit();
		}	
	}

	/**
	 * Non-static, so it uses the activity's preferences and currentPlayer.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		private final Hashtable<String, Integer> listImages;
		private final ImageView imageInput;
		
		public MyOnItemSelectedListener(ImageView imageInput, Hashtable<String, Integer> table)
		{
			listImages = table;
			this.imageInput = imageInput;
		}
		

		/**
		 * Finds the drawable id from the label of the chosen item; for example, "Pirate 2" gives
		 * R.drawable.pirate2, which is then shown, saved under "avatarId" and set on the player.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


			Toast.makeText(parent.getContext(), "The avatar is now " + parent.getItemAtPosition(pos).toString(), Toast.LENGTH_LONG).show();
			imageInput.setImageResource(listImages.get(parent.getItemAtPosition(pos).toString()));
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("avatarId", listImages.get(parent.getItemAtPosition(pos).toString()));
			currentPlayer.setAvatarId(listImages.get(parent.getItemAtPosition(pos).toString()));
			editor.commit();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	
	
}
