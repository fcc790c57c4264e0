/*
 * Keeps the message texts in one SQLite table holding an id, the text, a read flag and a favourite
 * flag, whose table name comes from a string resource. atualizarBanco must run before the queries:
 * it creates the table when it is missing and copies in the texts from the array passed to the
 * constructor. The activity then reads unread or favourite rows as Mensagem arrays and sets the
 * two flags by id, while resetMSG clears every read flag.
 */
package br.com.evrovia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;

public class DbHelper extends SQLiteOpenHelper {

	private static final String dbName = "DB_MENSAGEM_DO_DIA";

	private static final int dbVersion = 1;

	String nometable;
	// Mensagens em Português
	String[] msgsTXT;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Sets the table name and the source texts that atualizarBanco and every query use.
	 */
	public DbHelper(Context context, String[] msgsTXT) {
		super(context, dbName, null, dbVersion);
		this.nometable = context.getString(R.string.nomeTable);
		this.msgsTXT = msgsTXT;

		Log.e("", "LOG : " + msgsTXT.length);

	}

	// Marca todas as mensagens lidas como não lidas novamente

	public void resetMSG() {

		String sqlQuery = "update " + nometable + " set lida=0 where lida==1;";

		SQLiteDatabase db = getReadableDatabase();

		db.execSQL(sqlQuery);

	}

	@SuppressLint("NewApi")
	public void atualizarBanco() {

		SQLiteDatabase banco = getWritableDatabase();

		banco.isOpen();

		// Verificar Quantas mensagens temos em banco

		int qtdBanco = getQtdLinhas(banco);

		int qtdArrayXML = msgsTXT.length;

		// Only the counts are compared, so new texts are expected at the end of the array; for
		// example, 100 rows and 120 texts insert texts 100 to 119. An empty table gets every text,
		// and a shorter array inserts nothing.
		if (qtdArrayXML > qtdBanco && qtdBanco > 0) {
			String[] mensagens = Arrays.copyOfRange(msgsTXT, qtdBanco, qtdArrayXML);

			insertMsgNew(mensagens, banco);

		} else if (qtdBanco == 0) {

			insertMsgNew(msgsTXT, banco);

		}

	}

	public int getQtdLinhas(SQLiteDatabase banco) {

		int qtd = 0;

		try {
			String sqlQuery = "select count(*) from " + nometable + ";";
			Cursor cursor = banco.rawQuery(sqlQuery, null);
			cursor.moveToFirst();

			qtd = cursor.getInt(0);
			cursor.close();

		} catch (Exception e) {

			// A failing count query is taken to mean the table is missing: the table is created
			// and 0 is returned, so atualizarBanco then inserts all texts.
			createTables(banco);

			getQtdLinhas(banco);
		}

		return qtd;

	}

	public Mensagem[] getMsgNaoLidas() {

		String sqlQuery = "select * from " + nometable + " where lida==0;";

		Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, null);

		return getListMsg(cursor);

	}

	public Mensagem[] getMsgsFavoritas() {

		String sqlQuery = "select * from " + nometable + " where favorita==1;";

		Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, null);

		return getListMsg(cursor);

	}

	private Mensagem[] getListMsg(Cursor c) {

		int tamanho = c.getCount();

		Mensagem[] mensagens = new Mensagem[tamanho];

		// On an empty cursor the loop does not run and an empty array is returned.
		c.moveToFirst();

		for (int i = 0; i < tamanho; i++) {

			mensagens[i] = getMensagem(c);

			c.moveToNext();

		}

		c.close();

		return mensagens;
	}

	private Mensagem getMensagem(Cursor c) {

		Mensagem msg = new Mensagem();
		// Column indexes follow the CREATE TABLE order: id, msg, lida, favorita.
		msg.setId(c.getInt(0));
		msg.setMsg(c.getString(1));
		msg.setLida(c.getInt(2));
		msg.setFavorita(c.getInt(3));

		return msg;
	}

	@Override
	public void onCreate(SQLiteDatabase banco) {

		Log.e("Banco", "Chamou Oncrete Banco de dados");

		this.onOpen(banco);

		this.createTables(banco);

	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		super.onOpen(db);
	}

	private void createTables(SQLiteDatabase banco) {

		String mensagens = "";

		mensagens += "CREATE TABLE " + nometable + " ( ";
		// An id declared INTEGER PRIMARY KEY is assigned by SQLite on insert, which is why
		// insertMsgNew leaves it out.
		mensagens += "id Integer PRIMARY KEY , msg VARCHAR(1500) NOT NULL, lida int NOT NULL , favorita int NOT NULL";
		mensagens += " )";
		mensagens += ";";

		Log.e("Banco", mensagens);

		banco.execSQL(mensagens);

	}

	public void insertMsgNew(String[] msgs, SQLiteDatabase banco) {

		Log.e("BANCO", "QUANTIDADE INSERT : " + msgs.length);

		for (String msg : msgs) {
			// The text is bound as a parameter, so quotes inside a message need no escaping; new
			// rows start unread and not favourite.
			String insertMSG = "insert into " + nometable + " (msg,lida,favorita) values " + " (? , 0 , 0)";
			banco.execSQL(insertMSG, new Object[] { msg });
		}
	}

	public void updateMsgLida(int id) {

		String query = "update " + nometable + " set lida=1 where id == " + id + ";";

		SQLiteDatabase db = getReadableDatabase();

		db.execSQL(query);

	}

	public void updateMsgFavorita(int favorita, int id) {

		String query = "update " + nometable + " set favorita=" + favorita + " where id == " + id + ";";

		SQLiteDatabase db = getReadableDatabase();

		db.execSQL(query);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Runs only when dbVersion is raised, and it changes nothing in the schema.
		Log.e("Banco", "Chamou upgrade");

	}

}
