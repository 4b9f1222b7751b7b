package dorvobex;

public class Start {
  //Starte das Programm
  public static void main(String[] args) {
    // main returns at once; the visible window keeps the JVM running.
    new Hauptfenster().setVisible(true);
  }
}
