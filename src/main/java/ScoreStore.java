import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Local scores, one record of name and score per entry, at most five kept
 *
 */
public final class ScoreStore
{
  private static final String STORE_NAME = "spiderscores";
  private static final int    MAX_SCORES = 5;

  private int[] ids = new int[0];         // record IDs of the rows loadScores returned, same order


  /**
   * Load the kept scores
   *
   * @return String[][]     rows of {name, score}, lowest score first; empty when none are kept
   */
  public final String[][] loadScores()
  {
    String[][] scores = new String[0][];
    try
    {
      RecordStore rs = RecordStore.openRecordStore( STORE_NAME, true );
      RecordEnumeration records = rs.enumerateRecords( null, null, false );
      String[][] rows = new String[records.numRecords()][];
      ids = new int[rows.length];

      for( int i = 0; i < rows.length; i++ )
      {
        int id = records.nextRecordId();
        DataInputStream in = new DataInputStream( new ByteArrayInputStream( rs.getRecord( id ) ) );
        String[] row = { in.readUTF(), in.readUTF() };

        // insert in ascending order of score
        int j = i;
        for( ; j > 0 && Integer.parseInt( rows[j - 1][1] ) > Integer.parseInt( row[1] ); j-- )
        {
          rows[j] = rows[j - 1];
          ids[j]  = ids[j - 1];
        } // for
        rows[j] = row;
        ids[j]  = id;
      } // for

      records.destroy();
      rs.closeRecordStore();
      scores = rows;
    } // try
    catch( Exception ignored ) {}
    return( scores );
  } // loadScores()


  /**
   * Save a score
   *
   * @param score          score to keep
   * @param old            score of the entry to put it in place of, or null to add an entry
   * @param name           player name
   */
  public final void saveScore( String score, String old, String name )
  {
    try
    {
      String[][] scores = loadScores();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream( bytes );
      out.writeUTF( name );
      out.writeUTF( score );
      byte[] data = bytes.toByteArray();

      RecordStore rs = RecordStore.openRecordStore( STORE_NAME, true );
      int replaced = -1;
      for( int i = 0; i < scores.length && replaced == -1; i++ )
      {
        if( scores[i][1].equals( old ) ) replaced = ids[i];
      } // for

      if( replaced != -1 )
      {
        rs.setRecord( replaced, data, 0, data.length );
      } // if
      else
      {
        rs.addRecord( data, 0, data.length );
        // a full list gives up its lowest entry
        if( scores.length >= MAX_SCORES ) rs.deleteRecord( ids[0] );
      } // else
      rs.closeRecordStore();
    } // try
    catch( Exception ignored ) {}
  } // saveScore()

} // ScoreStore
