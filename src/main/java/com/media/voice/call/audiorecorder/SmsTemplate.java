/*
 * Shows the SMS templates kept in the database and lets the user pick, add, edit or delete one.
 * When the database holds no templates, it is seeded from a string-array resource and read again.
 * Picking a row writes that entry to the default shared preferences under "key_sms_template" and
 * closes the activity. After every add, edit or delete, the list is reloaded into smsList and a
 * new SmsAdapter is set, since the adapter reads that field directly.
 */
package com.media.voice.call.audiorecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SmsTemplate extends Activity {

	
	ImageView imgAdd;
	ListView listSms;
	String[] smsArr;
	List<String> smsList;
	SmsAdapter adapter;
	SharedPreferences pref;
	DatabaseHandler db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_sms_template);
		db = new DatabaseHandler(this);
		listSms = (ListView)findViewById(R.id.listSmsTemp);
		imgAdd = (ImageView)findViewById(R.id.btnAdd);
		smsArr = getResources().getStringArray(R.array.sms_templates);
		smsList = db.getAllSms();
		// Seeding runs whenever the table is empty, so deleting every template brings the defaults
		// back on the next launch.
		if(smsList.size() == 0){
			db.addAllTemplates(smsArr);
			smsList = db.getAllSms();
		}
		adapter = new SmsAdapter(this);
		listSms.setAdapter(adapter);
		listSms.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long arg3) {
				Editor editor = pref.edit();
				// The whole stored entry at the tapped index is saved; commit writes synchronously
				// before finish closes the screen.
				editor.putString("key_sms_template", smsList.get(pos));
				editor.commit();
				finish();
			}
		});
		
		imgAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openAddDialog();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sms_template, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No items are handled here; every selection goes to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Empty text adds nothing and shows a toast instead.
	 */
	private void openAddDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set Template");
		View view = getLayoutInflater().inflate(R.layout.dialog_add_sms_template, null);
		final EditText editSms = (EditText)view.findViewById(R.id.editSmsTemp);
		builder.setView(view);
		
		builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String smsText = editSms.getText().toString();
				if(!smsText.equals("")){
					dialog.dismiss();
					db.addSMSTemplate(smsText);
					// The list is reread and a new adapter is bound, so the ListView picks up the
					// new row.
					smsList = db.getAllSms();
					adapter = new SmsAdapter(SmsTemplate.this);
					listSms.setAdapter(adapter);
				}
				else{
					Toast.makeText(SmsTemplate.this, "Please enter text", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * id is the database id taken from the row's entry; the update is made by that id.
	 */
	private void openEditDialog(String sms,final int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Edit Template");
		View view = getLayoutInflater().inflate(R.layout.dialog_add_sms_template, null);
		final EditText editSms = (EditText)view.findViewById(R.id.editSmsTemp);
		builder.setView(view);
		editSms.setText(sms);
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String smsText = editSms.getText().toString();
				if(!smsText.equals("")){
					dialog.dismiss();
					db.updateSmsTemplate(smsText, id);
					smsList = db.getAllSms();
					adapter = new SmsAdapter(SmsTemplate.this);
					listSms.setAdapter(adapter);
				}
				else{
					Toast.makeText(SmsTemplate.this, "Please enter text", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Serves rows straight from the outer smsList, so it must be rebuilt or rebound after smsList
	 * is replaced; the context argument is unused.
	 */
	class SmsAdapter extends BaseAdapter{

		LayoutInflater inflater = getLayoutInflater();
		
		public SmsAdapter(Context context) {
			
		}
		@Override
		public int getCount() {
			return smsList.size();
		}

		@Override
		public String getItem(int pos) {
			return smsList.get(pos);
		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0; rows are identified by the id inside their entry string.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and their listeners are set again on each bind, so a reused row
			// always acts on its current entry.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.sms_lay_row, null);
			TextView txtSms = (TextView)convertView.findViewById(R.id.txtSms);
			final LinearLayout imgEdit = (LinearLayout)convertView.findViewById(R.id.btnEdit);
			final LinearLayout imgDelete = (LinearLayout)convertView.findViewById(R.id.btnDelete);
			// Each entry is stored as "text;id"; it is split at the last ';', as the text may hold one.
			final String[] strArr = getItem(position).split(";(?=[^;]*$)");
			txtSms.setText(strArr[0]);
			
			imgEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// parseInt throws if the entry has no ';' or a non-numeric suffix.
					openEditDialog(strArr[0],Integer.parseInt(strArr[1]));
				}
			});
			
			imgDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
						new AlertDialog.Builder(SmsTemplate.this)
			            .setTitle("Andro Call Answering")
			            .setMessage("Do you want to delete this sms template?")
			            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
			            {
			                public void onClick(DialogInterface dialog, int whichButton)
			                {
			                	dialog.dismiss();
			                	// Deletes by the id from the entry, then reloads and rebinds the
			                	// list as the add and edit paths do.
			                	db.deleteSms(Integer.parseInt(strArr[1]));
			    				smsList = db.getAllSms();
			    				adapter = new SmsAdapter(SmsTemplate.this);
			    				listSms.setAdapter(adapter);
			                }
			            }
			            )
			
			            .setNegativeButton("No", new DialogInterface.OnClickListener()
			            {
			                public void onClick(DialogInterface dialog, int whichButton)
			                {
			                	dialog.dismiss();
			                }
			            }
			            )
			      .create().show();
							
				}
			});
			
			return convertView;
		}
		
	}
}
