/*
 * Builds a dialog from the loginuserpass layout. It looks up the login, mode, config and quit
 * controls and routes each button's click to its own handler method. The handler methods have
 * empty bodies.
 */
package com.selrefen.pos;

import android.view.View;

import com.quavinex.no1system.TsButton;
import com.quavinex.no1system.TsDialog;
import com.quavinex.no1system.TsLabel;
import com.quavinex.no1system.TsPicture;
import com.quavinex.no1system.TsTextBox;

public class LoginUserPass extends TsDialog {
    private TsButton btnID;
    private TsButton btnUserPass;
    private TsLabel lblTitle;
    private TsButton btnConfig;
    private TsButton btnQuit;
    private TsLabel lblError;
    private TsLabel lblID;
    private TsLabel lblPhienBan;
    private TsLabel lblBanQuyen;
    private TsLabel tsLabel1;
    private TsLabel tsLabel2;
    private TsLabel tsLabel3;
    private TsTextBox txtPass;
    private TsTextBox txtUser;
    private TsButton btnNhapLai;
    private TsButton btnDangNhap;
    private TsPicture ptImage;
    /**
     * super must receive the layout first so that findViewById in BindControls can find the
     * controls.
     */
    public LoginUserPass()
    {
    	super(R.layout.loginuserpass);
    	BindControls();
    }
    /**
     * Each control is found by its id in the inflated layout and cast to the library type it is
     * declared as in the layout.
     */
    private void BindControls()
    {    	
    	txtPass=(TsTextBox)findViewById(R.id.txtPass);
    	txtUser=(TsTextBox)findViewById(R.id.txtUser);
    	tsLabel3=(TsLabel)findViewById(R.id.tsLabel3);
    	btnNhapLai=(TsButton)findViewById(R.id.btnNhapLai);
    	btnDangNhap=(TsButton)findViewById(R.id.btnDangNhap);
    	tsLabel2=(TsLabel)findViewById(R.id.tsLabel2);
    	tsLabel1=(TsLabel)findViewById(R.id.tsLabel1);
    	btnID=(TsButton)findViewById(R.id.btnID);
    	btnUserPass=(TsButton)findViewById(R.id.btnUserPass);
    	lblID=(TsLabel)findViewById(R.id.lblID);
    	lblTitle=(TsLabel)findViewById(R.id.lblTitle);
    	btnConfig=(TsButton)findViewById(R.id.btnConfig);
    	btnQuit=(TsButton)findViewById(R.id.btnQuit);
    	lblError=(TsLabel)findViewById(R.id.lblError);
    	lblPhienBan=(TsLabel)findViewById(R.id.lblPhienBan);
    	lblBanQuyen=(TsLabel)findViewById(R.id.lblBanQuyen);
    	ptImage=(TsPicture)findViewById(R.id.ptImage);
    	
    	// Each listener just forwards the clicked view to the handler method named for that
    	// button.
    	btnNhapLai.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnNhapLai_clicked(v);
			}
		});
    	btnDangNhap.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnDangNhap_clicked(v);
			}
		});
    	btnID.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnID_clicked(v);
			}
		});
    	btnUserPass.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnUserPass_clicked(v);
			}
		});
    	btnConfig.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnConfig_clicked(v);
			}
		});
    	btnQuit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnQuit_clicked(v);
			}
		});    	
    }
    /**
     * The sender is the clicked button, passed straight through from its listener.
     */
    private void btnNhapLai_clicked(View sender)
    {
    	
    }
    private void btnDangNhap_clicked(View sender)
    {
    	
    }
    private void btnID_clicked(View sender)
    {
    	
    }
    private void btnUserPass_clicked(View sender)
    {
    	
    }
    private void btnConfig_clicked(View sender)
    {
    	
    }
    private void btnQuit_clicked(View sender)
    {
    	
    }
}
