/*
 * Builds a Swing window that loads a channel list over HTTP from a host whose address the user
 * types, shows it in a list, and switches that host to a chosen entry, either at once on a click
 * or at a set time of day. holeSenderDaten fetches the listServices page and parses it into two
 * parallel arrays: senderdaten holds the value sent back in switchService requests, and
 * senderliste holds the cleaned display names. Those names fill both the list and the timer's
 * combo box in the same order, so a selected index is valid in either array. The toggle button
 * arms a java.util.Timer that runs jetztUmschalten, which resets the controls and sends the switch
 * request for the combo's selection.
 */
package dorvobex;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class Hauptfenster extends JFrame {
  /**
   * Holds the raw page after a successful fetch, then the trimmed table, which the parsing loop
   * consumes one line at a time.
   */
  String quelle;
  /**
   * Parallel arrays of equal length; index i of senderdaten is the service value for the display
   * name at index i of senderliste.
   */
  String[] senderliste, senderdaten;
  /**
   * Replaced after every cancel, because a cancelled java.util.Timer accepts no further tasks.
   */
  Timer umschalten = new Timer();

  JPanel contentPane;
  JTextField jTextField1 = new JTextField();
  JLabel jLabel2 = new JLabel();
  JList jList1 = new JList();
  JScrollPane jScrollPane1 = new JScrollPane();
  JButton jButtonBeenden = new JButton();
  JButton jButtonSenderAktualisieren = new JButton();
  JTextField jTextFieldStatus = new JTextField();
  JPanel jPanel1 = new JPanel();
  Border border1;
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JComboBox jComboBoxStunde = new JComboBox();
  JComboBox jComboBoxMinute = new JComboBox();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JComboBox jComboBoxSender = new JComboBox();
  JToggleButton jToggleButton1 = new JToggleButton();
  JLabel jLabelLogo = new JLabel();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel7 = new JLabel();
  JPanel jPanel2 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  //Construct the frame
  public Hauptfenster() {
    // Needed so processWindowEvent receives window events, including the closing event that ends
    // the process.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception  {
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134));
    // The content pane uses a grid: row 0 holds the logo, version label and IP panel; row 1 the
    // list; row 2 the refresh button; row 3 the timer panel; row 4 the status field; row 5 the
    // link label and exit button.
    contentPane = (JPanel)this.getContentPane();
    contentPane.setLayout(gridBagLayout1);
    this.setSize(new Dimension(562, 659));
    this.setTitle("bbZap V0.2");
    jTextField1.setText("192.168.0.202");
    jTextField1.setBounds(new Rectangle(5, 40, 100, 21));
    jLabel2.setText("dBox2-IP");
    jLabel2.setBounds(new Rectangle(5, 21, 49, 17));
    jButtonBeenden.setText("Beenden");
    jButtonBeenden.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonBeenden_actionPerformed(e);
      }
    });
    jButtonSenderAktualisieren.setText("Senderliste aktualisieren");
    jButtonSenderAktualisieren.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonSenderAktualisieren_actionPerformed(e);
      }
    });
    jTextFieldStatus.setBackground(Color.lightGray);
    jTextFieldStatus.setBorder(BorderFactory.createLoweredBevelBorder());
    jTextFieldStatus.setPreferredSize(new Dimension(114, 21));
    jTextFieldStatus.setText("Programm gestartet");
    jTextFieldStatus.setEditable(false);
    jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jList1.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        jList1_mouseReleased(e);
      }
    });
    jPanel1.setBackground(Color.gray);
    jPanel1.setBorder(border1);
    // The timer panel places its children by the absolute bounds set on each one, since it has no
    // layout manager.
    jPanel1.setLayout(null);
    jLabel3.setFont(new java.awt.Font("Dialog", 3, 12));
    jLabel3.setText("Timer");
    jLabel3.setBounds(new Rectangle(11, 11, 51, 17));
    jLabel4.setText("Bitte schalte doch für mich um");
    jLabel4.setBounds(new Rectangle(12, 36, 176, 17));
    jComboBoxStunde.setEnabled(false);
    jComboBoxStunde.setBounds(new Rectangle(187, 36, 57, 21));
    jComboBoxMinute.setEnabled(false);
    jComboBoxMinute.setBounds(new Rectangle(274, 37, 45, 21));
    jLabel5.setText(":");
    jLabel5.setBounds(new Rectangle(258, 36, 11, 17));
    jLabel6.setText("Uhr um auf");
    jLabel6.setBounds(new Rectangle(331, 39, 82, 17));
    jComboBoxSender.setEnabled(false);
    jComboBoxSender.setBounds(new Rectangle(193, 72, 279, 21));
    jToggleButton1.setEnabled(false);
    jToggleButton1.setText("Timer aus");
    jToggleButton1.setBounds(new Rectangle(401, 106, 115, 25));
    jToggleButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jToggleButton1_actionPerformed(e);
      }
    });
    jLabelLogo.setBorder(BorderFactory.createLoweredBevelBorder());
    jLabel1.setFont(new java.awt.Font("Dialog", 3, 24));
    jLabel1.setText("V0.2");
    jLabel7.setText("http://www.zapseite.example/dbox2");
    // Like jPanel1, this panel relies on the fixed bounds of the IP field and its label.
    jPanel2.setLayout(null);
    contentPane.add(jScrollPane1, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 0, 5), 292, 184));
    contentPane.add(jButtonSenderAktualisieren, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 4, 0));
    contentPane.add(jPanel1, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 551, 143));
    jPanel1.add(jLabel3, null);
    jPanel1.add(jLabel4, null);
    jPanel1.add(jLabel6, null);
    jPanel1.add(jToggleButton1, null);
    jPanel1.add(jComboBoxSender, null);
    jPanel1.add(jComboBoxStunde, null);
    jPanel1.add(jLabel5, null);
    jPanel1.add(jComboBoxMinute, null);
    contentPane.add(jLabelLogo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), -4, -4));
    contentPane.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 18, 0));
    contentPane.add(jTextFieldStatus, new GridBagConstraints(0, 4, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    contentPane.add(jButtonBeenden, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 15, 0));
    contentPane.add(jLabel7, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 11, 0));
    contentPane.add(jPanel2, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 137, 63));
    jPanel2.add(jTextField1, null);
    jPanel2.add(jLabel2, null);
    jScrollPane1.getViewport().add(jList1, null);

    jLabelLogo.setIcon(new ImageIcon(getClass().getResource("bbZap-Logo-klein.jpg")));
  }

  //Hole die Senderinformationen
  void holeSenderDaten(){
    try {
      URL url = new URL("http://"+jTextField1.getText()+":7575/cgi-bin/listServices");
      // The success text is set before connecting; if the request throws, the catch block
      // overwrites it with the error.
      jTextFieldStatus.setText("Senderliste aktualisiert");
      URLConnection urlC = url.openConnection();
      InputStream is = urlC.getInputStream();
      String inhalt = "";
      int oneChar;
      while ((oneChar = is.read()) != -1) inhalt+=((char)oneChar);
      is.close();
      // A trailing newline is appended to the page text before it is trimmed below.
      quelle = inhalt+"\n";
    }
    catch (IOException ioe) {jTextFieldStatus.setText("Falsche URL:"+ioe); return;}

    //Hinter und vor der Senderliste schneide ich ab
    quelle = quelle.substring (quelle.indexOf("<tr><td><a href="),quelle.indexOf("</table>")-1);
    // Counts lines: each newline found after index 0 adds one, and the final failed search adds
    // one more. For example, "a\nb" finds index 1 (count 1), then gets -1 (count 2), giving two
    // rows.
    int gefundenAn = 0;
    int gefundenWieOft = 0;
    while (gefundenAn >= 0) {
      gefundenAn = quelle.indexOf("\n", gefundenAn + 1);
      gefundenWieOft++;
    }
    senderliste = new String[gefundenWieOft];
    senderdaten = new String[gefundenWieOft];
    for (int i=0;i<gefundenWieOft;i++){
      // Assumes every row has a fixed 48-character prefix before the service value, and that the
      // value ends at the first quote-bracket sequence.
      senderdaten[i] = quelle.substring(48,quelle.indexOf("\">"));
      // The display name lies between the end of the service value plus the two-character
      // quote-bracket and the first closing anchor/cell tags, and is lowercased before filtering.
      senderliste[i] = quelle.substring(48+senderdaten[i].length()+2,quelle.indexOf("</a></td>")).toLowerCase();
      String buffer = "";
      // Keeps only lowercase letters, digits, spaces, ä, ö, ü and ß, so markup and other symbols
      // are dropped from the name.
      for (int j=0;j<senderliste[i].length();j++)
        if ((senderliste[i].charAt(j)>='a' && senderliste[i].charAt(j)<='z')
            || (senderliste[i].charAt(j)>='0' && senderliste[i].charAt(j)<='9')
            || (senderliste[i].charAt(j)==' ' || senderliste[i].charAt(j)=='ä' || senderliste[i].charAt(j)=='ö' || senderliste[i].charAt(j)=='ü' || senderliste[i].charAt(j)=='ß'))
            buffer+=senderliste[i].charAt(j);
      // Capitalises only names longer than two characters; for example, "das erste" becomes "Das
      // erste", while "n3" is left as is.
      if (buffer.length()>2) buffer = buffer.substring(0,1).toUpperCase()+buffer.substring(1);
      senderliste[i]=buffer;
      // Drops the row just parsed so the next iteration's indexOf calls find the following row.
      quelle=quelle.substring(quelle.indexOf("\n")+1);
    }
    jList1.setListData (senderliste);
    jComboBoxStunde.removeAllItems();
    jComboBoxMinute.removeAllItems();
    // Hours 0 to 23 and minutes 0 to 59 are stored as strings and parsed back to int when the
    // timer is armed.
    for (int i=0;i<24;i++)jComboBoxStunde.addItem (i+"");
    for (int i=0;i<60;i++)jComboBoxMinute.addItem (i+"");
  }
  //Überschreibe processWindowEvent
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      System.exit(0);
    }
  }
  void jButtonBeenden_actionPerformed(ActionEvent e) {
      System.exit(0);
  }
  void jButtonSenderAktualisieren_actionPerformed(ActionEvent e) {
    holeSenderDaten();
    // Stays null only when no load has ever succeeded.
    if (senderliste == null) return;
    // The timer controls are enabled only when more than one entry was parsed.
    if (senderliste.length>1){
      jComboBoxStunde.setEnabled(true);
      jComboBoxMinute.setEnabled(true);
      jComboBoxSender.setEnabled(true);
      jToggleButton1.setEnabled(true);
    }
    jComboBoxSender.removeAllItems();
    // Filled in senderliste order, so the combo index also selects the matching entry in
    // senderdaten inside jetztUmschalten.
    for (int i=0;i<senderliste.length;i++) jComboBoxSender.addItem(senderliste[i]);
  }

  //Umschalten
  void jList1_mouseReleased(MouseEvent e) {
    // A release with no selection sends nothing.
    if (jList1.getSelectedIndex() < 0) return;
    try {
      // The list index maps directly into senderdaten because the list was filled from
      // senderliste.
      URL url = new URL("http://"+jTextField1.getText()+":7575/cgi-bin/switchService?service="+senderdaten[jList1.getSelectedIndex()]);
      URLConnection urlC = url.openConnection();
      InputStream is = urlC.getInputStream();
      // Reads one byte, so the request is actually sent and answered before the stream is closed.
      is.read();
      is.close();
      jTextFieldStatus.setText("zap: "+senderliste[jList1.getSelectedIndex()]);
    }
    catch (IOException ioe) {
      System.err.println("Falsche URL:"+ioe);
    }
  }
  void jButton3_actionPerformed(ActionEvent e) {
    jTextFieldStatus.setText("");
  }
  void jToggleButton1_actionPerformed(ActionEvent e) {
    // While armed, the inputs and the refresh button are disabled, so the chosen entry and the
    // arrays cannot change under the pending task.
    if (jToggleButton1.isSelected()==true) {
      jToggleButton1.setText("Timer an");
      jToggleButton1.setBackground(Color.red);
      jComboBoxStunde.setEnabled(false);
      jComboBoxMinute.setEnabled(false);
      jComboBoxSender.setEnabled(false);
      jButtonSenderAktualisieren.setEnabled(false);
      Calendar rightNow = Calendar.getInstance();
      // Setting year, month and day to 0 on both calendars leaves only the time of day to differ;
      // rightNow keeps the current hour, minute, second and millisecond.
      rightNow.set(0,0,0);
      Calendar wannUmschalten = Calendar.getInstance();
      // The target keeps the current millisecond and sets seconds to 0. For example, at 20:14:30
      // with 20:15 chosen, the difference is 30000 ms and the status reads "In 30 Sekunden".
      wannUmschalten.set(0,0,0,Integer.parseInt(jComboBoxStunde.getSelectedItem().toString()),Integer.parseInt(jComboBoxMinute.getSelectedItem().toString()),0);
      // A time equal to or earlier than now is rejected; the code does not roll over to the next
      // day.
      if ((wannUmschalten.getTime().getTime()-rightNow.getTime().getTime()) > 0) {
        // Runs first after the computed delay, then again every second until the task cancels
        // itself after a successful switch.
        umschalten.scheduleAtFixedRate(new jetztUmschalten(this), wannUmschalten.getTime().getTime()-rightNow.getTime().getTime(), 1000);
        jTextFieldStatus.setText("In "+(wannUmschalten.getTime().getTime()-rightNow.getTime().getTime())/1000+" Sekunden schalte ich um auf "+jComboBoxSender.getSelectedItem().toString());
      }
      else {
        jTextFieldStatus.setText("Umschaltzeit muss später als jetzt sein");
        jToggleButton1.setSelected(false);
        jToggleButton1.setText("Timer aus");
        jToggleButton1.setBackground(jButtonBeenden.getBackground());
        jComboBoxStunde.setEnabled(true);
        jComboBoxMinute.setEnabled(true);
        jComboBoxSender.setEnabled(true);
        jButtonSenderAktualisieren.setEnabled(true);
        // Cancels any pending task and starts a fresh timer, returning the controls to the same
        // state as switching the timer off.
        umschalten.cancel();
        umschalten = new Timer();
      }
    }
    else {
      jToggleButton1.setText("Timer aus");
      jToggleButton1.setBackground(jButtonBeenden.getBackground());
      jComboBoxStunde.setEnabled(true);
      jComboBoxMinute.setEnabled(true);
      jComboBoxSender.setEnabled(true);
      jButtonSenderAktualisieren.setEnabled(true);
      // Switching the timer off discards the scheduled task through the cancel, and the new timer
      // is ready for the next arming.
      umschalten.cancel();
      umschalten= new Timer();
    }
  }

  //Timer-Thread
  static class jetztUmschalten extends TimerTask{
    private final Hauptfenster hauptfenster;

    jetztUmschalten(Hauptfenster hauptfenster) {
      this.hauptfenster = hauptfenster;
    }

    public void run() {
      hauptfenster.jToggleButton1.setSelected(false);
      hauptfenster.jToggleButton1.setText("Timer aus");
      hauptfenster.jToggleButton1.setBackground(hauptfenster.jButtonBeenden.getBackground());
      hauptfenster.jComboBoxStunde.setEnabled(true);
      hauptfenster.jComboBoxMinute.setEnabled(true);
      hauptfenster.jComboBoxSender.setEnabled(true);
      hauptfenster.jButtonSenderAktualisieren.setEnabled(true);
      try {
        // Uses the combo's index into senderdaten, which lines up with the combo's order set in
        // jButtonSenderAktualisieren_actionPerformed.
        URL url = new URL("http://"+hauptfenster.jTextField1.getText()+":7575/cgi-bin/switchService?service="+hauptfenster.senderdaten[hauptfenster.jComboBoxSender.getSelectedIndex()]);
        URLConnection urlC = url.openConnection();
        InputStream is = urlC.getInputStream();
        is.read();
        is.close();
        hauptfenster.jTextFieldStatus.setText("zap: "+hauptfenster.senderliste[hauptfenster.jComboBoxSender.getSelectedIndex()]);
        // Cancels only after a successful request; if an IOException occurs, the fixed-rate
        // schedule runs this task again one second later.
        cancel();
      }
      catch (IOException ioe) {
        System.err.println("Falsche URL:"+ioe);
      }
    }
  }
}
