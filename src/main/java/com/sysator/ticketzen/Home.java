/*
 * Runs the main screen. onCreate inflates the layout, binds the scan button, installs a custom
 * action bar and a left sliding menu, and starts TicketMapper.syncAll when the network is up. Each
 * onResume clears the active card, ticket, CVV and edited card held in TicketZen, so every flow
 * started from here begins empty. The scan button opens the location list only when there is a
 * connection. Menu rows open the tickets screen, the payment methods screen, or a support email
 * chooser.
 */
package com.sysator.ticketzen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sysator.ticketzen.db.TicketMapper;
import com.sysator.ticketzen.utils.QuickAlert;

public class Home extends SherlockActivity {
  private static final int ZBAR_SCANNER_REQUEST = 0;
  private ActionBar actionBar;
  private SlidingMenu slidingMenu;
  private ImageView hamburgerLogo;
  private Button scanTicket;
  /**
   * Reads slidingMenu at click time, so it works only after bindSlidingMenu has assigned it.
   */
  View.OnClickListener toggleSlider = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      slidingMenu.toggle();
    }
  };
  View.OnClickListener scanTicketHandler = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Connectivity is checked at each tap, not once at startup, so the button works again once
      // the network returns.
      if (TicketZen.haveNetworkConnection(getApplicationContext())) {
        Intent i = new Intent(getBaseContext(), LocationListActivity.class);
        Home.this.startActivity(i);
      } else {
        QuickAlert.noConnectivityAlert(Home.this);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ticket_zen_activity);
    bindViews();
    // bindActionBar must run before bindSlidingMenu, which sets a listener on hamburgerLogo; in
    // the other order that field is still null and the call throws.
    bindActionBar();
    bindSlidingMenu();
    if (TicketZen.haveNetworkConnection(getApplicationContext())) {
      TicketMapper.syncAll(getBaseContext());
    }
  }

  @Override protected void onResume() {
    super.onResume();
    clearState();
  }

  private void bindActionBar() {
    actionBar = getSupportActionBar();
    View slidingMenuAB = getLayoutInflater().inflate(R.layout.sliding_menu_actionbar, null);

    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(slidingMenuAB);

    // The lookup comes after setCustomView, so the logo is found in the custom action bar view
    // that was just installed.
    hamburgerLogo = (ImageView)findViewById(R.id.hamburger_logo);
  }

  private void bindViews() {
    scanTicket = (Button)findViewById(R.id.scanTicketButton);
    scanTicket.setOnClickListener(scanTicketHandler);
  }

  private void clearState() {
    TicketZen.activeCard = null;
    TicketZen.setActiveTicket(null);
    TicketZen.activeCardCVV = null;
    TicketZen.activeEditedCard = null;
  }

  /**
   * Makes the row clickable and starts clickableClass on each click. The row is set to green and
   * back to grey in the same handler, because startActivity returns before the new screen opens.
   */
  private void bind(int id, final Class clickableClass) {
    final TableRow tr = clickableTableRowById(id);
    tr.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        tr.setBackgroundColor(getResources().getColor(R.color.ActionBarGreen));
        Intent i = new Intent(getBaseContext(), clickableClass);
        Home.this.startActivity(i);
        tr.setBackgroundColor(getResources().getColor(R.color.MenuBGGrey));
      }
    });
  }

  private void bindSlidingMenu() {
    slidingMenu = new SlidingMenu(this);
    slidingMenu.setMode(SlidingMenu.LEFT);
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
    slidingMenu.setFadeDegree(0.35f);
    slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    slidingMenu.setMenu(R.layout.sliding_menu);

    hamburgerLogo.setOnClickListener(toggleSlider);
    // These rows are bound after setMenu has attached the menu layout, so that the row lookups can
    // find them.
    bind(R.id.my_tickets, ViewTickets.class);
    bind(R.id.my_payment_methods, ManagePaymentMethods.class);
    bindSettings(R.id.support);
  }

  private void bindSettings(int id) {
    TableRow t = clickableTableRowById(id);
    t.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clears the shared state before leaving for the mail app, the same way onResume does.
        clearState();

        Intent i = EmailIntent.create(getBaseContext());
        startActivity(Intent.createChooser(i, getString(R.string.email_prompt)));
      }
    });
  }

  /**
   * The id must resolve to a TableRow reachable from the activity; otherwise the result is null
   * and setClickable throws.
   */
  private TableRow clickableTableRowById(int id) {
    TableRow t = (TableRow)findViewById(id);
    t.setClickable(true);

    return t;
  }
}
