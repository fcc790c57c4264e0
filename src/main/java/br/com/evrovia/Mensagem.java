package br.com.evrovia;

/**
 * One row of the messages table. The setters do no checking, so any int is accepted as a flag.
 */
public class Mensagem {

	// Colunas da tabela de mensagens: id, msg, lida e favorita (0 ou 1).
	private int id;
	private String msg;
	private int lida;
	private int favorita;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setLida(int lida) {
		this.lida = lida;
	}

	public int getFavorita() {
		return favorita;
	}

	public void setFavorita(int favorita) {
		this.favorita = favorita;
	}
}
