/*
 * Builds and shows the application's dialog boxes from the dialog_main layout, one DiagBox
 * instance per box. The base constructor sizes the window, sets a default version title and wires
 * the OK and Cancel buttons to close it; the other constructors chain to it and then set a title
 * and message. Helper methods remove a button, replace the title or message, and then show the
 * dialog in a chosen mode: error, about, login settings or a fresh standalone notice. parametre
 * adds a login form, and optionally an exclusive access-point or Wi-Fi choice, below the message.
 * Its OK handler saves that choice as "0" or "1" in .parametreNetworkAp.txt.
 */
package com.syririx.chingprof;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

//*******************************************************
class DiagBox extends Dialog 
	{
	/**
	 * Owning activity; the class reads its appVersion, appName, coefDensite, dossierStockage and
	 * profDefaut fields and calls finish() on it.
	 */
	public MainActivity	parent		;
	/**
	 * Alias for this dialog, so the anonymous click listeners can dismiss it without a qualified
	 * this.
	 */
	public final DiagBox	dBox = this	;
	/**
	 * ARGB colour used for every text view the class creates; the constructor sets it to
	 * 0xFF00FFFF, opaque cyan.
	 */
	int 			couleurTexte	;
	MyLog mLog						;

	public DiagBox(final MainActivity a)
		{
		super (a);
		parent = a;
		mLog = new MyLog("DiagBox", a);
		mLog.d("__________ constructeur");
		couleurTexte = 0xFF00FFFF;
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_main);
		
		// Dialog width is 80% of the screen width, truncated to an int; for example, a 1080 px
		// wide screen gives 864 px.
		int size = (int) (a.getResources().getDisplayMetrics().widthPixels * .8);
		// Only the width is fixed; the height follows the content, so views added later by
		// setMessage or parametre make the window grow.
		getWindow().setLayout(size, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.icone);
		
		((Button) findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener() 
			{
			@Override
			public void onClick(View v) 
				{
				// Default OK action; erreur(…, true) and parametre later replace this listener
				// with their own.
				dBox.dismiss();
				}
			});
		
		((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() 
			{
			@Override
			public void onClick(View v) 
				{
				dBox.dismiss();
				}
			});
		// Placeholder title showing the app version; the constructors that take a title overwrite
		// it immediately.
		setTitre("ChingProf" + " - " + "Version" + " " + a.appVersion);
		}

	//*******************************************************
	public DiagBox(MainActivity a, String titre, String message)
		{
		// Keeps the Cancel button by passing false for cacher.
		this(a, titre, message, false);
		}

	//*******************************************************
	public DiagBox(MainActivity a, String titre, String message, boolean cacher)
		{
		// Chaining first guarantees the layout is inflated before setTitre and setMessage look up
		// their views.
		this(a);
		// A true cacher leaves the dialog with OK as its only button.
		if (cacher)
			cancelCache();
		setTitre(titre);
		setMessage(message);
		}

	//*******************************************************
	public void cancelCache()
		{
		mLog.d("___ cancelCache");
		// The null checks make a repeated call harmless: once the button has been removed,
		// findViewById no longer finds it and the method does nothing.
		Button cancelButton = ((Button) findViewById(R.id.buttonCancel));
		if (cancelButton != null)
			{
			LinearLayout layoutCancel = (LinearLayout) cancelButton.getParent();
			if (layoutCancel != null)
				layoutCancel.removeView(cancelButton);
			}
		}

	//*******************************************************
	public void okCache()
		{
		mLog.d("___ okCache");
		Button okBut = ((Button) findViewById(R.id.buttonOk));
		LinearLayout layoutOk = (LinearLayout) okBut.getParent();
		if (layoutOk != null)
			layoutOk.removeView(okBut);
		}

	//*******************************************************
	public void setTitre(String titre)
		{
		mLog.d("___ setTitre");
		SpannableStringBuilder S = new SpannableStringBuilder(titre);
		StyleSpan ss1 = new StyleSpan(Typeface.ITALIC);
		ScaleXSpan ss2 = new ScaleXSpan(2);
		S.setSpan(ss1,0,0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		S.setSpan(ss2,0,0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.titleDialog)).setText(S);
		}

	//*******************************************************
	public void configAp()
		{
		mLog.d("___ configAp");
		}

	//*******************************************************
	public void setMessage(String message)
		{
		mLog.d("___ setMessage");
		TextView message_tv;
		// Container that holds the message and, in parametre, the form views stacked below it.
		RelativeLayout contentDiag = (RelativeLayout) findViewById(R.id.contentDiag);
		// The first call creates the message view; later calls find it through the tvId set
		// further down, so repeated calls replace the text instead of stacking new views.
		if (contentDiag.findViewById(R.id.tvId) == null)
			{
			message_tv = new TextView(parent);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, message_tv.getId());
			contentDiag.addView(message_tv, params);
			}
		else
			message_tv = (TextView) findViewById(R.id.tvId);

		// Line spacing is 1.2 times normal, and text size 18 is in sp, the unit that
		// setTextSize(float) uses.
		message_tv.setLineSpacing(0, 1.2f);
		message_tv.setTextColor(couleurTexte);
		message_tv.setTextSize(18);
		// Giving the view this id lets later setMessage calls reuse it and lets parametre anchor
		// its form on R.id.tvId.
		message_tv.setId(R.id.tvId);
		message_tv.setText(message);
		}

	//*******************************************************
	@Override
	public void onDetachedFromWindow()
		{
		// The superclass call must stay; the override only adds a log line.
		super.onDetachedFromWindow();
		mLog.d("___ onDetachedFromWindow");
		}

	//*******************************************************
	public void erreur(String message)
		{
		mLog.d("___ erreur");
		// Plain errors leave the activity open after OK.
		erreur(message, false);
		}

	//*******************************************************
	public void erreur(String message, boolean bQuitter)
		{
		mLog.d("___ erreur");
		// Error boxes show OK only.
		cancelCache();
		// When bQuitter is set, this replaces the default OK listener so that OK also finishes the
		// parent activity.
		if (bQuitter)
			((Button) findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					dBox.dismiss();
					parent.finish();
					}
				});
		setMessage(message);
		show();
		}

	//*******************************************************
	public void parametre(final boolean bActiveNetwork)
		{
		mLog.d("___ Config");
		// Each call appends new views to the container; they form a vertical chain through BELOW
		// rules: message, heading, identifier label, identifier field, password label, password
		// field and, optionally, the network section.
		RelativeLayout contentDiag = (RelativeLayout) findViewById(R.id.contentDiag);

		TextView ajouteText = new TextView(getContext());
		ajouteText.setId(R.id.ajouteTextId);
		ajouteText.setLineSpacing(0, 1.2f);
		ajouteText.setTextColor(couleurTexte);
		ajouteText.setTextSize(18);
		ajouteText.setText("Rajoutez un utilisateur");
		RelativeLayout.LayoutParams ajouteText_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are scaled by the activity's density factor; for example, coefDensite 2 gives 10
		// px side margins.
		ajouteText_params.setMargins(5 * parent.coefDensite, 0, 5 * parent.coefDensite, 0);
		ajouteText_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tvId);
		ajouteText_params.addRule(RelativeLayout.BELOW, R.id.tvId);
		contentDiag.addView(ajouteText, ajouteText_params);

		TextView identifiantText = new TextView(getContext());
		identifiantText.setId(R.id.identifiantTextId);
		identifiantText.setLineSpacing(0, 1.2f);
		identifiantText.setTextColor(couleurTexte);
		identifiantText.setTextSize(18);
		identifiantText.setText("Identifiant :");
		RelativeLayout.LayoutParams identifiantText_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		identifiantText_params.setMargins(5 * parent.coefDensite, 0, 5 * parent.coefDensite, 0);
		identifiantText_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tvId);
		identifiantText_params.addRule(RelativeLayout.BELOW, R.id.ajouteTextId);
		contentDiag.addView(identifiantText, identifiantText_params);
		
		final EditText identifiantEdit = new EditText(getContext());
		identifiantEdit.setId(R.id.identifiantEditId);
		identifiantEdit.setBackgroundColor(Color.WHITE);
		identifiantEdit.setTextSize(18);
		identifiantEdit.setPadding(4 * parent.coefDensite, 2 * parent.coefDensite, 4 * parent.coefDensite, 2* parent.coefDensite);
		identifiantEdit.setSingleLine();
		// Turns off keyboard suggestions for the identifier.
		identifiantEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		RelativeLayout.LayoutParams identifiantEdit_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		identifiantEdit_params.setMargins(0, 2 * parent.coefDensite, 5 * parent.coefDensite, 2 * parent. coefDensite);
		identifiantEdit_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.identifiantTextId);
		identifiantEdit_params.addRule(RelativeLayout.BELOW, R.id.identifiantTextId);
		contentDiag.addView(identifiantEdit, identifiantEdit_params);
		
		TextView passwordText = new TextView(parent);
		passwordText.setId(R.id.passwordId);
		passwordText.setLineSpacing(0, 1.2f);
		passwordText.setTextColor(couleurTexte);
		passwordText.setTextSize(18);
		passwordText.setText("Mot de passe :");
		RelativeLayout.LayoutParams passwordText_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		passwordText_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tvId);
		passwordText_params.addRule(RelativeLayout.BELOW, R.id.identifiantEditId);
		passwordText_params.setMargins(5 * parent.coefDensite, 5 * parent.coefDensite, 5 * parent.coefDensite, 0);
		contentDiag.addView(passwordText, passwordText_params);
		
		final EditText password_Edit = new EditText(getContext());
		password_Edit.setId(R.id.passwordEditId);
		password_Edit.setBackgroundColor(Color.WHITE);
		password_Edit.setTextSize(18);
		password_Edit.setPadding(4 * parent.coefDensite, 2 * parent.coefDensite, 4 * parent.coefDensite, 2* parent.coefDensite);
		password_Edit.setSingleLine();
		// The transformation masks the typed characters, and the password input variation keeps
		// the keyboard from suggesting or learning them.
		password_Edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		password_Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		RelativeLayout.LayoutParams password_Edit_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		password_Edit_params.setMargins(5 * parent.coefDensite, 0, 5 * parent.coefDensite, 0);
		password_Edit_params.addRule(RelativeLayout.ALIGN_LEFT,  R.id.tvId);
		password_Edit_params.addRule(RelativeLayout.BELOW, R.id.passwordId);
		contentDiag.addView(password_Edit, password_Edit_params);

		// The network section and the saving of the choice happen only when bActiveNetwork is
		// true.
		if (bActiveNetwork)
			{
			try
				{
				// If the file exists, its first line is read; I/O failures are only printed, and
				// the dialog is still built.
				File parametreFile = new File(parent.dossierStockage, ".parametreNetworkAp.txt");
				if (parametreFile.exists())
					{
					FileInputStream parametreInputStream = new FileInputStream(parametreFile);
					InputStreamReader ecriture = new InputStreamReader(parametreInputStream);
					BufferedReader lecture = new BufferedReader(ecriture);
					lecture.readLine();
					lecture.close();
					}
				}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
				{
				e.printStackTrace();
				}

			TextView networkText = new TextView(parent);
			networkText.setId(R.id.networkTextId);
			networkText.setLineSpacing(0, 1.2f);
			networkText.setTextColor(couleurTexte);
			networkText.setTextSize(18);
			networkText.setText("Classe connectée :");
			RelativeLayout.LayoutParams networkText_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			networkText_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.passwordEditId);
			networkText_params.addRule(RelativeLayout.BELOW, R.id.passwordEditId);
			networkText_params.setMargins(0, 2 * parent.coefDensite, 5 * parent.coefDensite, 0);
			contentDiag.addView(networkText, networkText_params);

			// The two boxes act as one exclusive choice, with the access point selected by
			// default.
			final MyCheckBox myCheckBoxAp = new MyCheckBox(parent, parent.getBaseContext());
			final MyCheckBox myCheckBoxWifi = new MyCheckBox(parent, parent.getBaseContext());

			mLog.v("aaaaaaaaaaaaaa 1");
			myCheckBoxAp.setChecked(true);
			myCheckBoxWifi.setChecked(false);

			// Tapping either box forces it on and the other off, so tapping a box that is already
			// checked changes nothing and exactly one stays checked.
			myCheckBoxAp.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					myCheckBoxAp.setChecked(true);
					myCheckBoxWifi.setChecked(false);
					}
				});

			myCheckBoxWifi.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					myCheckBoxAp.setChecked(false);
					myCheckBoxWifi.setChecked(true);
					}
				});

			myCheckBoxAp.setId(R.id.checkboxAp);
			RelativeLayout.LayoutParams myCheckBoxAp_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			myCheckBoxAp_params.setMargins(8 * parent.coefDensite, 2 * parent.coefDensite, 4 * parent.coefDensite, 2 * parent.coefDensite);
			myCheckBoxAp_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.networkTextId);
			myCheckBoxAp_params.addRule(RelativeLayout.BELOW, R.id.networkTextId);
			contentDiag.addView(myCheckBoxAp, myCheckBoxAp_params);

			final TextView checkboxApText = new TextView(parent.getBaseContext());
			checkboxApText.setId(R.id.checkboxApText);
			checkboxApText.setLineSpacing(0, 1.2f);
			checkboxApText.setTextColor(couleurTexte);
			checkboxApText.setTextSize(18);
			checkboxApText.setText("par point d'accès");
			RelativeLayout.LayoutParams checkboxApText_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			checkboxApText_params.setMargins(2 * parent.coefDensite, 2 * parent.coefDensite, 4 * parent.coefDensite, 2 * parent.coefDensite);
			checkboxApText_params.addRule(RelativeLayout.RIGHT_OF, R.id.checkboxAp);
			checkboxApText_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.checkboxAp);
			contentDiag.addView(checkboxApText, checkboxApText_params);

			// Unlike the box itself, the label flips the choice: with the access point checked,
			// tapping this label selects Wi-Fi instead.
			checkboxApText.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					if (myCheckBoxAp.isChecked())
						{
						myCheckBoxAp.setChecked(false);
						myCheckBoxWifi.setChecked(true);
						}
					else
						{
						myCheckBoxAp.setChecked(true);
						myCheckBoxWifi.setChecked(false);
						}
					}
				});

			myCheckBoxWifi.setId(R.id.checkboxWifi);
			RelativeLayout.LayoutParams myCheckBoxWifi_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// An 8-unit top margin separates the Wi-Fi row from the access-point row.
			myCheckBoxWifi_params.setMargins(0 * parent.coefDensite, 8 * parent.coefDensite, 4 * parent.coefDensite, 2 * parent.coefDensite);
			myCheckBoxWifi_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.checkboxAp);
			myCheckBoxWifi_params.addRule(RelativeLayout.BELOW, R.id.checkboxAp);
			contentDiag.addView(myCheckBoxWifi, myCheckBoxWifi_params);

			final TextView checkboxWifiText = new TextView(parent.getBaseContext());
			checkboxWifiText.setId(R.id.checkboxWifiText);
			checkboxWifiText.setLineSpacing(0, 1.2f);
			checkboxWifiText.setTextColor(couleurTexte);
			checkboxWifiText.setTextSize(18);
			checkboxWifiText.setText("par wifi");
			RelativeLayout.LayoutParams checkboxWifiText_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			checkboxWifiText_params.setMargins(2 * parent.coefDensite, 2 * parent.coefDensite, 4 * parent.coefDensite, 2 * parent.coefDensite);
			checkboxWifiText_params.addRule(RelativeLayout.RIGHT_OF, R.id.checkboxWifi);
			checkboxWifiText_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.checkboxWifi);
			contentDiag.addView(checkboxWifiText, checkboxWifiText_params);

			// Mirror of the access-point label: each tap swaps the selection between the two
			// boxes.
			checkboxWifiText.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					if (myCheckBoxWifi.isChecked())
						{
						myCheckBoxWifi.setChecked(false);
						myCheckBoxAp.setChecked(true);
						}
					else
						{
						myCheckBoxWifi.setChecked(true);
						myCheckBoxAp.setChecked(false);
						}
					}
				});
			}


		((Button) findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				// Login is attempted only when an identifier was typed, and only if the trimmed,
				// lowercased identifier or password differs from profDefaut's; if both match, no
				// request is made.
				if (!identifiantEdit.getText().toString().equals(""))
					if (!parent.profDefaut.getIdentifiant().toLowerCase().equals(identifiantEdit.getText().toString().trim().toLowerCase())
						|| !parent.profDefaut.getMotPasse().toLowerCase().equals(password_Edit.getText().toString().trim().toLowerCase()))
						{
						// Only the identifier is lowercased here; the password keeps its case. For
						// example, "Dupont" and "Abc" give "dupont/Abc/identification.txt".
						String s = identifiantEdit.getText().toString().toLowerCase() + "/" + password_Edit.getText().toString() + "/" + "identification.txt";
						new DownloadProf(parent, s, ".profDownload.txt");
						}

				// The saved value is "0" when Wi-Fi is checked and "1" otherwise; FileOutputStream
				// truncates the file, so each OK overwrites the previous choice.
				if (bActiveNetwork)
					{
					try
						{
						File af = new File(parent.dossierStockage, ".parametreNetworkAp.txt");
						FileOutputStream parametreFOS = new FileOutputStream(af);
						OutputStreamWriter outputWriter = new OutputStreamWriter(parametreFOS);
						// The checkbox is found by the id set when the network section was built,
						// which exists only when bActiveNetwork was true.
						outputWriter.append(((MyCheckBox) findViewById(R.id.checkboxWifi)).isChecked() ? "0" : "1");
						outputWriter.close();
						parametreFOS.flush();
						parametreFOS.close();
						}
					catch (FileNotFoundException e)
						{
						e.printStackTrace();
						}
					catch (IOException e)
						{
						e.printStackTrace();
						}
					}
				// The dialog closes after the login check and the save attempt, even if saving
				// failed.
				dBox.dismiss();
				}
			});
		
		// Shows the dialog once all views are added; the keyboard and layout then work on the
		// finished form.
		show();
		}

	//*******************************************************
	public void aPropos()
		{
		// About box: OK only, with the message on two lines, for example "ChingProf\nVersion 2.0"
		// when the app name is ChingProf.
		cancelCache();
		setMessage(parent.appName + "\nVersion " + parent.appVersion);
		show();
		}
	//*******************************************************
	public void qcmHttpClientNoData()
		{
		// Builds and shows a separate new dialog, which keeps the default version title; this
		// local dBox shadows the field, and the current dialog is left unchanged.
		DiagBox dBox  = new DiagBox(parent);
		dBox.setMessage("Aucune donnée associée à l'utilisateur");
		dBox.cancelCache();
		dBox.show();
		}

	//*******************************************************
	public void qcmHttpClientErreurConnexion()
		{
		// Same standalone pattern as above: a new OK-only dialog reporting a connection error.
		DiagBox dBox  = new DiagBox(parent);
		dBox.setMessage( "Erreur de connexion");
		dBox.cancelCache();
		dBox.show();
		}

	//*******************************************************
	public void qcmHttpClientErreurDonnee()
		{
		// Same standalone pattern as above: a new OK-only dialog reporting a data processing
		// error, with the advice on a second line.
		DiagBox dBox  = new DiagBox(parent);
		dBox.setMessage( "Erreur dans le traitement des données.\nContactez l'administateur.");
		dBox.cancelCache();
		dBox.show();
		}
	}
//************************** fin de la classe DiagBox
