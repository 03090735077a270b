/*
 * JPA entity for household records in tb_cds_cad_domiciliar. The inherited CdsFicha columns hold
 * the uuid, the current-version flag, the send status and the serialized bytes. This class adds
 * the sequence key and the household uuid.
 */
package br.gov.bradebex.esus.model.cds.cadastrodomiciliar;

import br.gov.bradebex.esus.model.cds.CdsFicha;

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
 * Uma ficha de cadastro domiciliar do imóvel de uuid uuidDomicilio (o da ficha que o originou).
 */
@Entity
@Table(name = "tb_cds_cad_domiciliar")
@Getter
@Setter
public class CdsCadastroDomiciliar extends CdsFicha {

	/**
	 * With allocationSize 1, each insert takes one value straight from the database sequence, with
	 * no in-memory id blocks.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_cds_cad_domiciliar")
	@SequenceGenerator(name = "seq_tb_cds_cad_domiciliar", sequenceName = "seq_tb_cds_cad_domiciliar", allocationSize = 1)
	@Column(name = "co_seq_cds_cad_domiciliar")
	private Long id;

	@Column(name = "co_unico_domicilio")
	private String uuidDomicilio;
}
