package br.gov.bradebex.esus.model.cds;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Type;

/**
 * O que as fichas CDS de cadastro guardam em comum: uuid, se é a versão atual do seu grupo,
 * situação de envio e a ficha serializada em Thrift (TBinaryProtocol), como será transmitida.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class CdsFicha {

	@Column(name = "co_unico_ficha")
	private String uuid;

	/**
	 * numeric_boolean stores true as 1 and false as 0.
	 */
	@Type(type = "numeric_boolean")
	@Column(name = "st_versao_atual")
	private Boolean stVersaoAtual;

	/**
	 * The status is stored by name, so renaming a constant leaves existing rows unreadable;
	 * reordering the constants is harmless.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "tp_status_ficha")
	private StatusFichaEnum stFicha;

	@Column(name = "im_dado_serializado")
	private byte[] dadoSerializado;
}
