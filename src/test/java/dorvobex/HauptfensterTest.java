package dorvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dbox2.DBox2;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HauptfensterTest {
  static TimeZone zeitzone;
  DBox2 box;
  Hauptfenster fenster = new Hauptfenster();

  // A zone in which it is about noon now, so that 0:00 is past and 13:00 is later today.
  @BeforeClass
  public static void mittag() {
    zeitzone = TimeZone.getDefault();
    // The offset is noon minus the milliseconds since UTC midnight, so it always lies between -12
    // and +12 hours and fits an int. At 09:00 UTC the remainder is 32400000, the offset is
    // 43200000 - 32400000 = 10800000 (+3 h), and local time reads 12:00.
    TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "Mittag"));
  }

  @AfterClass
  public static void zeitzoneZurueck() {
    TimeZone.setDefault(zeitzone);
  }

  @After
  public void boxAus() {
    fenster.umschalten.cancel();
    // The port is fixed, so a server left running would make the next test's DBox2 fail to bind.
    if (box != null) box.stop();
  }

  // Quit in a JVM of its own: "Beenden" or closing the window has to end it before exit(1).
  public static void main(String[] args) {
    Hauptfenster fenster = new Hauptfenster();
    // args[0] must be given; the parent test passes "Beenden" or "Schliessen".
    if (args[0].equals("Beenden")) fenster.jButtonBeenden.doClick();
    else fenster.dispatchEvent(new WindowEvent(fenster, WindowEvent.WINDOW_CLOSING));
    // This line runs only if neither the click nor the close event ended the JVM, and its status 1
    // then fails the parent's check for 0.
    System.exit(1);
  }

  void aktualisiere(String... sender) throws Exception {
    // The server must be up before the click, because the refresh fetches the service list from
    // it.
    box = new DBox2(Arrays.asList(sender));
    fenster.jTextField1.setText("127.0.0.1");
    fenster.jButtonSenderAktualisieren.doClick();
  }

  /**
   * Passing true asserts that the timer is off: the pickers and refresh button are enabled and the
   * toggle is unselected and reads "Timer aus"; false asserts the opposite.
   */
  void timerAus(boolean aus) {
    assertEquals(aus, fenster.jComboBoxStunde.isEnabled());
    assertEquals(aus, fenster.jComboBoxMinute.isEnabled());
    assertEquals(aus, fenster.jComboBoxSender.isEnabled());
    assertEquals(aus, fenster.jButtonSenderAktualisieren.isEnabled());
    assertEquals(!aus, fenster.jToggleButton1.isSelected());
    assertEquals(aus ? "Timer aus" : "Timer an", fenster.jToggleButton1.getText());
  }

  @Test
  public void startZeigtHauptfenster() {
    Start.main(new String[0]);
    // Start.main builds a window of its own, so the test looks for the frame that is visible and
    // uses the last one found.
    for (Frame frame : Frame.getFrames())
      if (frame.isVisible()) fenster = (Hauptfenster) frame;
    assertTrue(fenster.jLabelLogo.isShowing() && fenster.jLabelLogo.getIcon().getIconWidth() > 0);
    assertTrue(fenster.jTextField1.isShowing() && fenster.jList1.isShowing() && fenster.jPanel1.isShowing());
    assertEquals("Programm gestartet", fenster.jTextFieldStatus.getText());
    fenster.dispose();
  }

  @Test
  public void beendenUndSchliessenEndenDasProgramm() throws Exception {
    for (String weg : new String[] {"Beenden", "Schliessen"}) {
      Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
          System.getProperty("java.class.path"), HauptfensterTest.class.getName(), weg).inheritIO().start();
      assertEquals(weg, 0, java.waitFor());
    }
  }

  @Test
  public void aktualisierenFuelltListeUndTimer() throws Exception {
    aktualisiere("a1 Erstes Programm", "b2 Kanal Süd", "c3 Nachrichten-TV!", "d4 K1");
    // These are the names the window is expected to show; "Nachrichten-TV!", for example, must
    // appear as "Nachrichtentv".
    String[] namen = {"Erstes programm", "Kanal süd", "Nachrichtentv", "k1"};
    assertEquals(namen.length, fenster.jList1.getModel().getSize());
    for (int i = 0; i < namen.length; i++) {
      assertEquals(namen[i], fenster.jList1.getModel().getElementAt(i));
      assertEquals(namen[i], fenster.jComboBoxSender.getItemAt(i));
    }
    assertEquals(24, fenster.jComboBoxStunde.getItemCount());
    assertEquals(60, fenster.jComboBoxMinute.getItemCount());
    assertTrue(fenster.jComboBoxStunde.isEnabled() && fenster.jComboBoxMinute.isEnabled());
    assertTrue(fenster.jComboBoxSender.isEnabled() && fenster.jToggleButton1.isEnabled());
  }

  @Test
  public void aktualisierenOhneBoxBehaeltListe() throws Exception {
    // No server is running yet, so this refresh has to fail with a status that starts with
    // "Falsche URL:".
    fenster.jTextField1.setText("127.0.0.1");
    fenster.jButtonSenderAktualisieren.doClick();
    assertTrue(fenster.jTextFieldStatus.getText().startsWith("Falsche URL:"));
    aktualisiere("a1 Erstes Programm", "b2 Kanal Süd");
    // With the server stopped, a second failed refresh must leave the names from the earlier
    // successful refresh in place.
    box.stop();
    box = null;
    fenster.jButtonSenderAktualisieren.doClick();
    assertTrue(fenster.jTextFieldStatus.getText().startsWith("Falsche URL:"));
    assertEquals("Kanal süd", fenster.jList1.getModel().getElementAt(1));
    assertEquals("Kanal süd", fenster.jComboBoxSender.getItemAt(1));
  }

  @Test
  public void einSenderLaesstTimerAus() throws Exception {
    // With only one service, the timer controls are expected to stay disabled.
    aktualisiere("a1 Erstes Programm");
    assertEquals("Erstes programm", fenster.jList1.getModel().getElementAt(0));
    assertFalse(fenster.jComboBoxStunde.isEnabled() || fenster.jComboBoxMinute.isEnabled());
    assertFalse(fenster.jComboBoxSender.isEnabled() || fenster.jToggleButton1.isEnabled());
  }

  @Test
  public void zapSchaltetAufGewaehltenSender() throws Exception {
    aktualisiere("a1 Erstes Programm", "b2 Kanal Süd", "c3 Nachrichten-TV!");
    fenster.jList1.setSelectedIndex(1);
    // A single-click release at (5, 20) on the list; the selection of index 1 has to make the
    // window switch the server to "b2".
    fenster.jList1.dispatchEvent(new MouseEvent(fenster.jList1, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 20, 1, false));
    assertEquals("b2", box.aktuellerDienst);
    assertEquals("zap: Kanal süd", fenster.jTextFieldStatus.getText());
  }

  @Test
  public void vergangeneZeitWirdAbgelehnt() throws Exception {
    aktualisiere("a1 Erstes Programm", "b2 Kanal Süd");
    // In the noon zone 0:00 is already past, so switching the timer on is refused and its controls
    // stay as they were.
    fenster.jComboBoxStunde.setSelectedItem("0");
    fenster.jComboBoxMinute.setSelectedItem("0");
    fenster.jToggleButton1.doClick();
    assertEquals("Umschaltzeit muss später als jetzt sein", fenster.jTextFieldStatus.getText());
    timerAus(true);
  }

  @Test
  public void spaetereZeitStelltTimerUndAbbrechen() throws Exception {
    aktualisiere("a1 Erstes Programm", "b2 Kanal Süd");
    fenster.jComboBoxStunde.setSelectedItem("13");
    fenster.jComboBoxSender.setSelectedIndex(1);
    fenster.jToggleButton1.doClick();
    assertTrue(fenster.jTextFieldStatus.getText(), fenster.jTextFieldStatus.getText().matches("In \\d+ Sekunden schalte ich um auf Kanal süd"));
    timerAus(false);
    fenster.jToggleButton1.doClick();
    timerAus(true);
  }

  @Test
  public void timerSchaltetWennFaellig() throws Exception {
    aktualisiere("a1 Erstes Programm", "b2 Kanal Süd", "c3 Nachrichten-TV!");
    fenster.jComboBoxStunde.setSelectedItem("13");
    fenster.jComboBoxSender.setSelectedIndex(2);
    fenster.jToggleButton1.doClick();
    // Running the task directly tests the switch without waiting until 13:00; afterwards the timer
    // must read as off again.
    new Hauptfenster.jetztUmschalten(fenster).run();
    assertEquals("c3", box.aktuellerDienst);
    assertEquals("zap: Nachrichtentv", fenster.jTextFieldStatus.getText());
    timerAus(true);
  }
}
