package br.ufsc.bridge.pec.model.transmissao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Registro de transporte de uma ficha: tipo (TipoDadoTranspEnum), versão do leiaute, uuid da
 * ficha e a ficha serializada em Thrift (TBinaryProtocol).
 */
@Entity
@Table(name = "tb_dado_transp")
@Getter
@Setter
public class DadoTransp {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_dado_transp")
	@SequenceGenerator(name = "seq_tb_dado_transp", sequenceName = "seq_tb_dado_transp", allocationSize = 1)
	@Column(name = "co_seq_dado_transp")
	private Long id;

	/**
	 * Numeric code of the record type from TipoDadoTranspEnum.
	 */
	@Column(name = "tp_dado_transp")
	private Long tipo;

	/**
	 * Layout version text, for example "1.0" from TransportVersionEnum.asString.
	 */
	@Column(name = "nu_versao_dado_serializado")
	private String versao;

	@Column(name = "co_unico_ficha")
	private String uuid;

	/**
	 * Thrift TBinaryProtocol bytes; reading them back needs the layout named by versao.
	 */
	@Column(name = "im_dado_serializado")
	private byte[] dadoSerializado;
}
