package br.com.telrenor.healthmapandroid.model;

/**
 * A health professional that a procedure can be scheduled with (table Especialista). Every
 * declared field is a column, so the class holds these three only.
 */
public class Especialista {
	private int codigoPessoa;
	private int codigoEspecialidade;
	private String nome;

	public int getCodigoPessoa() {
		return codigoPessoa;
	}

	public void setCodigoPessoa(int codigoPessoa) {
		this.codigoPessoa = codigoPessoa;
	}

	public int getCodigoEspecialidade() {
		return codigoEspecialidade;
	}

	public void setCodigoEspecialidade(int codigoEspecialidade) {
		this.codigoEspecialidade = codigoEspecialidade;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/** The spinner of professionals shows the name. */
	@Override
	public String toString() {
		return nome;
	}
}
