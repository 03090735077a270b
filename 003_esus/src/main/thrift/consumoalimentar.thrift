// Ficha de marcadores de consumo alimentar (FMCA): the citizen read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.consumoalimentar

struct FichaConsumoAlimentarThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
}
